// Stand-in for the host IDE's FileEditorManager: keeps what was opened (file, line, column), says so on stdout,
// and hands files to the FileEditors that callers register.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileEditorManager(private val project: Project) {
  data class Opened(val file: VirtualFile, val line: Int, val column: Int, val offset: Int, val focus: Boolean)

  val opened = mutableListOf<Opened>()
  val openEditors = mutableListOf<FileEditor>()

  fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean) {
    opened += Opened(descriptor.file, descriptor.line, descriptor.column, descriptor.offset, focusEditor)
    val where = if (descriptor.offset >= 0) "offset ${descriptor.offset}" else "line ${descriptor.line + 1}"
    println("Opened ${descriptor.file.path} at $where")
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
