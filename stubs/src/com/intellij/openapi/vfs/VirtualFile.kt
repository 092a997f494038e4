// Stand-in for the host platform's VirtualFile: a file or directory over a java.nio Path; reads and writes go to
// disk at once. Equal when the paths are equal.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

open class VirtualFile(private val nioPath: Path) {
  open val name: String get() = nioPath.fileName?.toString() ?: nioPath.toString()
  val path: String get() = nioPath.toString().replace('\\', '/')
  val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }
  val nameWithoutExtension: String get() = name.substringBeforeLast('.')
  val isDirectory: Boolean get() = Files.isDirectory(nioPath)
  /**
   * This checks the disk on every call, while the platform's VirtualFile stays valid until a VFS
   * refresh sees that the file is gone.
   */
  val isValid: Boolean get() = Files.exists(nioPath)
  val parent: VirtualFile? get() = nioPath.parent?.let { VirtualFile(it) }
  val children: Array<VirtualFile>
    get() = if (!isDirectory) emptyArray() else Files.list(nioPath).use { s -> s.sorted().map { VirtualFile(it) }.toList().toTypedArray() }

  fun toNioPath(): Path = nioPath
  /** The child of this one name; a name with '/' finds nothing. */
  fun findChild(name: String): VirtualFile? =
    if ('/' in name) null else nioPath.resolve(name).takeIf { Files.exists(it) }?.let { VirtualFile(it) }
  fun findFileByRelativePath(relativePath: String): VirtualFile? =
    nioPath.resolve(relativePath.trimStart('/')).normalize().takeIf { Files.exists(it) }?.let { VirtualFile(it) }
  fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)
  fun setBinaryContent(content: ByteArray) { Files.write(nioPath, content) }
  fun createChildData(requestor: Any?, name: String): VirtualFile = VirtualFile(Files.createFile(nioPath.resolve(name)))
  fun delete(requestor: Any?) { Files.deleteIfExists(nioPath) }

  /**
   * Only .py files get PythonFileType; any other extension gets a bare FileType named after it,
   * where the platform would look up its registered types.
   */
  val fileType: com.intellij.openapi.fileTypes.FileType
    get() = if (extension == "py") com.jetbrains.python.PythonFileType.INSTANCE else com.intellij.openapi.fileTypes.FileType(extension.orEmpty())

  override fun equals(other: Any?): Boolean = other is VirtualFile && other.javaClass == javaClass && other.path == path
  override fun hashCode(): Int = path.hashCode()
  override fun toString(): String = "file://$path"
}
