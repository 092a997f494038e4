/*
 * Opens one profiler session file as a read-only editor tab. At construction it builds a
 * ProfilerView from the file's profileStats and localPathFunction, and wraps the view's main panel
 * in a BorderLayout panel. That panel is both the displayed component and the focus target. The
 * view is registered with Disposer under this editor, so disposing the editor also disposes the
 * view. State, listeners and disposal of the editor itself are no-ops.
 */
package com.intellij.python.profiler

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JPanel

class ProfilerSessionEditor(val project: Project,
                            val file: ProfilerSessionVirtualFileImpl)
  : UserDataHolderBase(), FileEditor {

  /**
   * Initialized eagerly, so the whole profiler view is created as soon as the editor is
   * constructed.
   */
  private val profilerSessionComponent: JComponent = createProfilerSessionComponent(
    project, file.profileStats, file.localPathFunction, this)

  override fun getComponent(): JComponent = profilerSessionComponent
  override fun getPreferredFocusedComponent(): JComponent = profilerSessionComponent

  override fun getName(): String = file.name
  override fun getFile(): VirtualFile = file

  override fun setState(state: FileEditorState) {}
  /**
   * Returns false for isModified and true for isValid whatever happens to the file.
   */
  override fun isModified(): Boolean = false
  override fun isValid(): Boolean = true
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun dispose() {}

  private fun createProfilerSessionComponent(project: Project,
                                             profileStats: ProfileStats,
                                             localPathFunction: (Path) -> Path,
                                             parent: Disposable): JComponent {
    val panel = JPanel(BorderLayout())
    val profileView = ProfilerView()
    // Registered before init, so the view is already tied to the editor's lifetime if init throws.
    Disposer.register(parent, profileView)
    profileView.init(project, profileStats, localPathFunction)
    // Only mainPanel is added here; the view's tabs list is not read by this editor.
    panel.add(profileView.mainPanel)
    return panel
  }
}
