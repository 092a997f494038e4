// Stand-in for the host IDE's project: a named project over a base directory, with project services, user data
// and one coroutine scope that lives until the project is disposed.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.nio.file.Path

class Project(val basePath: Path) : ComponentManager() {
  val name: String = basePath.fileName?.toString() ?: "project"
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  var isDisposed: Boolean = false
    private set

  override fun dispose() {
    isDisposed = true
    coroutineScope.cancel()
  }

  override fun toString(): String = "Project($name)"

  init { openProject = this }

  companion object {
    /** The project opened last: what the host's data contexts answer as PROJECT. */
    @Volatile
    var openProject: Project? = null
      private set
  }
}
