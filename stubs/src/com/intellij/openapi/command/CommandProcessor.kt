// Stand-in for the host platform's CommandProcessor: a named, undoable command just runs its block at once.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

class CommandProcessor private constructor() {
  fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?) = runnable.run()

  companion object {
    private val instance = CommandProcessor()

    fun getInstance(): CommandProcessor = instance
  }
}
