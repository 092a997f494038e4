// Stand-in for the host IDE's ModuleRootManager: the content roots of a module.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile

class ModuleRootManager private constructor(private val module: Module) {
  val contentRoots: Array<VirtualFile> get() = module.contentRoots.toTypedArray()

  companion object {
    @JvmStatic
    fun getInstance(module: Module): ModuleRootManager = ModuleRootManager(module)
  }
}
