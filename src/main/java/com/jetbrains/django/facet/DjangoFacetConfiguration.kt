/*
 * Resolves the configured Django project root to a local file. An empty path, or one the local
 * file system can't find, gives null.
 */
package com.jetbrains.django.facet

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

/** The Django project root folder (a path) and the settings file's path relative to it. */
class DjangoFacetConfiguration(private val projectRootFolder: String, val settingsFilePath: String) {
  val projectRootFolderFile: VirtualFile?
    get() = projectRootFolder.takeIf { it.isNotEmpty() }?.let { LocalFileSystem.getInstance().findFileByPath(it) }
}
