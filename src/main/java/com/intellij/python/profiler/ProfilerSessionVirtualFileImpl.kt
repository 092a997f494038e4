/*
 * Lets a profiler run be opened like a file. The session file carries the stats and the path
 * mapping, and its path is just its name, such as "script.py.pstat". The provider accepts only
 * such files and builds a ProfilerSessionEditor for each.
 */
package com.intellij.python.profiler

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

/** A profiler session opened as a file: its figures and the mapping from recorded to local paths. */
class ProfilerSessionVirtualFileImpl(override val name: String, val profileStats: ProfileStats,
                                     val localPathFunction: (Path) -> Path) : VirtualFile(Path.of(name))

/** Registered in plugin.xml: opens profiler session files in a ProfilerSessionEditor. */
class ProfilerSessionEditorProvider : FileEditorProvider {
  /**
   * This type test is what lets createEditor cast the file without a check.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean = file is ProfilerSessionVirtualFileImpl

  override fun createEditor(project: Project, file: VirtualFile): FileEditor =
    ProfilerSessionEditor(project, file as ProfilerSessionVirtualFileImpl)
}
