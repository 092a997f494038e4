// Stand-in for the host platform's AnAction, AnActionEvent, Presentation and ActionUpdateThread: an action with a
// text and icon, update() deciding enabled and visible, actionPerformed() doing the work.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.util.function.Supplier
import javax.swing.Icon

enum class ActionUpdateThread { BGT, EDT }

class Presentation {
  var text: String? = null
  var icon: Icon? = null
  var isEnabled = true
  var isVisible = true
  fun setEnabledAndVisible(value: Boolean) { isEnabled = value; isVisible = value }
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation = Presentation()) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)
  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)
}

abstract class AnAction(text: Supplier<String>? = null, icon: Icon? = null) {
  constructor(text: String?) : this(text?.let { t -> Supplier { t } })

  val templatePresentation = Presentation().also { it.text = text?.get(); it.icon = icon }

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)

  companion object {
    val EMPTY_ARRAY: Array<AnAction> = arrayOf()
  }
}
