// Stand-in for the host IDE's module: a named part of a project with its own content roots (directories).
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

class Module(val project: Project, val name: String, val contentRoots: List<VirtualFile>) : UserDataHolderBase() {
  override fun toString(): String = "Module($name)"
}
