// Stand-in for the host platform's OpenFileDescriptor: navigates to a file at a line and column (or an offset)
// through the stand-in FileEditorManager.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

/**
 * The column is dropped in this stub, so navigation uses only the line or the offset.
 */
class OpenFileDescriptor(val project: Project, val file: VirtualFile, val line: Int, column: Int, val offset: Int = -1) : Navigatable {
  constructor(project: Project, file: VirtualFile, offset: Int) : this(project, file, -1, -1, offset)

  override fun navigate(requestFocus: Boolean) {
    FileEditorManager.getInstance(project).openTextEditor(this, requestFocus)
  }

  override fun canNavigate(): Boolean = file.isValid
}
