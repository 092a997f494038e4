// Stand-in for the host platform's WriteCommandAction: a write command runs its block at once.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

object WriteCommandAction {
  class Builder {
    fun run(action: Runnable) = action.run()
  }

  @JvmStatic
  fun writeCommandAction(project: Project): Builder = Builder()
}
