// Stand-in for the host platform's FileEditor and FileEditorState: an editor component shown for one file.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import javax.swing.JComponent

interface FileEditorState

interface FileEditor : Disposable {
  fun getComponent(): JComponent
  fun getPreferredFocusedComponent(): JComponent?
  fun getName(): String
  fun getFile(): VirtualFile?
  fun setState(state: FileEditorState)
  fun isModified(): Boolean
  fun isValid(): Boolean
  fun addPropertyChangeListener(listener: PropertyChangeListener)
  fun removePropertyChangeListener(listener: PropertyChangeListener)
}
