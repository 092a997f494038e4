// Stand-in for the host IDE's FileEditorManager: keeps what was opened (file, line), says so on stdout,
// and hands files to the FileEditors that callers register.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileEditorManager(private val project: Project) {
  data class Opened(val file: VirtualFile, val line: Int, val focus: Boolean)

  val opened = mutableListOf<Opened>()
  val openEditors = mutableListOf<FileEditor>()

  /**
   * Returns nothing and opens no editor in this stub, unlike the platform, which returns the text
   * editor it opened.
   */
  fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean) {
    opened += Opened(descriptor.file, descriptor.line, focusEditor)
    val where = if (descriptor.offset >= 0) " at offset ${descriptor.offset}"
      else if (descriptor.line >= 0) " at line ${descriptor.line + 1}" else ""
    println("Opened ${descriptor.file.path}$where")
  }

  /** Opens the file in an editor from each registered provider that accepts it. */
  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    val editors = com.intellij.openapi.application.ApplicationManager.getApplication().pluginElements("fileEditorProvider")
      .map { Class.forName(it.getAttribute("implementation")).getDeclaredConstructor().newInstance() as FileEditorProvider }
      .filter { it.accept(project, file) }.map { it.createEditor(project, file) }
    openEditors += editors
    println("Opened ${file.name} in ${editors.size} editor(s)")
    return editors.toTypedArray()
  }

  companion object {
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
