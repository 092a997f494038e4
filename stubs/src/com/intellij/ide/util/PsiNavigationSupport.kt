// Stand-in for the host platform's PsiNavigationSupport: a navigatable that opens a file at an offset in the
// stand-in editor manager.
package com.intellij.ide.util

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

class PsiNavigationSupport private constructor() {
  fun createNavigatable(project: Project, file: VirtualFile, offset: Int): Navigatable = OpenFileDescriptor(project, file, offset)

  companion object {
    private val instance = PsiNavigationSupport()

    fun getInstance(): PsiNavigationSupport = instance
  }
}
