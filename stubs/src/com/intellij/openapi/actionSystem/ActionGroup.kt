// Stand-in for the host platform's ActionGroup, DefaultActionGroup, ToggleAction and Separator.
package com.intellij.openapi.actionSystem

abstract class ActionGroup(text: String?, val isPopup: Boolean) : AnAction(text) {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>
  override fun actionPerformed(e: AnActionEvent) {}
}

/**
 * This stub's group never becomes a popup; IntelliJ's DefaultActionGroup can, through setPopup.
 */
class DefaultActionGroup(actions: List<AnAction>) : ActionGroup(null, false) {
  constructor(vararg actions: AnAction) : this(actions.toList())

  private val actions = actions.toMutableList()
  fun add(action: AnAction) { actions += action }
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}

abstract class ToggleAction(text: String?) : AnAction(text) {
  abstract fun isSelected(e: AnActionEvent): Boolean
  abstract fun setSelected(e: AnActionEvent, state: Boolean)
  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}

class Separator(text: String?) : AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) {}

  companion object {
    fun create(text: String?) = Separator(text)
  }
}
