// Stand-in for the host IDE's project: a named project over a base directory, with project services, user data
// and one coroutine scope.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.nio.file.Path

class Project(val basePath: Path) : ComponentManager() {
  val name: String = basePath.fileName?.toString() ?: "project"
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  override fun toString(): String = "Project($name)"

  init { openProject = this }

  companion object {
    /** The project opened last: what the host's data contexts answer as PROJECT. */
    @Volatile
    var openProject: Project? = null
      private set
  }
}
