// Stand-in for the host platform's LocalFileSystem: finds VirtualFiles for existing paths on disk.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class LocalFileSystem private constructor() {
  fun findFileByNioFile(path: Path): VirtualFile? = path.takeIf { Files.exists(it) }?.let { VirtualFile(it.toAbsolutePath().normalize()) }
  /**
   * There is no cache here, so this does the same as findFileByNioFile.
   */
  fun refreshAndFindFileByNioFile(path: Path): VirtualFile? = findFileByNioFile(path)
  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByNioFile(file.toPath())
  fun findFileByPath(path: String): VirtualFile? = findFileByNioFile(Path.of(path))

  companion object {
    private val instance = LocalFileSystem()

    fun getInstance(): LocalFileSystem = instance
  }
}
