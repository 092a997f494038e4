// Stand-in for the host IDE's ModuleManager: the modules of a project, added by whoever opens the project.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class ModuleManager(private val project: Project) {
  private val moduleList = mutableListOf<Module>()

  val modules: Array<Module> get() = moduleList.toTypedArray()

  fun newModule(name: String, vararg contentRoots: com.intellij.openapi.vfs.VirtualFile): Module =
    Module(project, name, contentRoots.toList()).also { moduleList.add(it) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
  }
}
