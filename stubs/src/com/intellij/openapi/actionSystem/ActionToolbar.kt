// Stand-in for the host platform's ActionToolbar: a row of buttons that update() shows or enables every half second;
// a click acts with the data of the target component; a popup group's button opens a menu.
package com.intellij.openapi.actionSystem

import com.intellij.ide.DataManager
import java.awt.*
import javax.swing.*

class ActionToolbar internal constructor(private val group: ActionGroup) {
  var targetComponent: JComponent? = null
  // Setting layoutPolicy changes nothing in this stub, whereas the platform toolbar uses it to
  // decide how its buttons wrap.
  var layoutPolicy: Int = NOWRAP_LAYOUT_POLICY
  private val buttons = LinkedHashMap<AnAction, JButton>()
  private val timer = Timer(500) { updateActions() }

  val component: JComponent = object : JPanel(FlowLayout(FlowLayout.LEFT, 2, 0)) {
    override fun addNotify() {
      super.addNotify()
      updateActions()
      timer.start()
    }

    override fun removeNotify() {
      timer.stop()
      super.removeNotify()
    }
  }.apply { isOpaque = false }

  private fun event() = AnActionEvent(DataManager.getInstance().getDataContext(targetComponent ?: component))

  private fun updateActions() {
    for (action in group.getChildren(event())) {
      val e = event()
      e.presentation.text = action.templatePresentation.text
      e.presentation.icon = action.templatePresentation.icon
      action.update(e)
      val button = buttons.getOrPut(action) { JButton().also { b -> b.addActionListener { perform(action, b) }; component.add(b) } }
      button.text = e.presentation.text
      button.icon = e.presentation.icon
      button.isVisible = e.presentation.isVisible
      button.isEnabled = e.presentation.isEnabled
    }
  }

  private fun perform(action: AnAction, button: JComponent) {
    val e = event()
    if (action is ActionGroup && action.isPopup) JPopupMenu().also { fill(it, action, e) }.show(button, 0, button.height)
    else action.actionPerformed(e)
  }

  private fun fill(menu: JComponent, group: ActionGroup, e: AnActionEvent) {
    for (action in group.getChildren(e)) {
      val text = action.templatePresentation.text
      when {
        action is Separator -> { menu.add(JPopupMenu.Separator()); text?.let { menu.add(JMenuItem(it).apply { isEnabled = false }) } }
        action is ActionGroup && action.isPopup -> menu.add(JMenu(text).also { fill(it.popupMenu, action, e) })
        action is ActionGroup -> fill(menu, action, e)
        action is ToggleAction -> menu.add(JCheckBoxMenuItem(text, action.isSelected(e)).apply { addActionListener { action.actionPerformed(e) } })
        else -> menu.add(JMenuItem(text).apply { addActionListener { action.actionPerformed(e) } })
      }
    }
  }

  companion object {
    const val NOWRAP_LAYOUT_POLICY = 0
  }
}
