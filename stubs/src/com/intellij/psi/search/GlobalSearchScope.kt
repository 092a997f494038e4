// Stand-in for the host platform's GlobalSearchScope: the files of a project under some directories.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class GlobalSearchScope(val project: Project, private val roots: List<VirtualFile>) {
  fun contains(file: VirtualFile): Boolean = roots.any { file.toNioPath().startsWith(it.toNioPath()) }
}
