// Stand-in for the host platform's ActionManager: creates the <action>s and <group>s that plugin.xml declares
// (an action's text from its text attribute) and makes toolbars.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.ApplicationManager
import org.w3c.dom.Element

class ActionManager private constructor() {
  private val actions = HashMap<String, AnAction>()

  init {
    val application = ApplicationManager.getApplication()
    for (element in application.pluginElements("action")) {
      val action = Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance() as AnAction
      element.getAttribute("text").ifEmpty { null }?.let { action.templatePresentation.text = it }
      actions[element.getAttribute("id")] = action
    }
    for (element in application.pluginElements("group")) {
      val group = DefaultActionGroup()
      val nodes = element.childNodes
      for (i in 0 until nodes.length) {
        val child = nodes.item(i) as? Element ?: continue
        group.add(actions.getValue(child.getAttribute("id").ifEmpty { child.getAttribute("ref") }))
      }
      actions[element.getAttribute("id")] = group
    }
  }

  fun getAction(id: String): AnAction? = actions[id]

  /**
   * Place and horizontal are ignored here, so the toolbar is always a left-aligned row, whereas
   * the platform builds a vertical toolbar when horizontal is false.
   */
  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = ActionToolbar(group)

  companion object {
    private val manager by lazy { ActionManager() }

    fun getInstance(): ActionManager = manager
  }
}
