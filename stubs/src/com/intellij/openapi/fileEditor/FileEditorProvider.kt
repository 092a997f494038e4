// Stand-in for the host platform's FileEditorProvider: creates the editor for the files it accepts. The stand-in
// FileEditorManager.openFile asks the <fileEditorProvider implementation="..."/> elements of plugin.xml.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean
  fun createEditor(project: Project, file: VirtualFile): FileEditor
}
