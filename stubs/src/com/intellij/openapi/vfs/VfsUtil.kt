// Stand-in for the host platform's VfsUtil and VirtualFileUtil: a VirtualFile's text, read and written as UTF-8.
package com.intellij.openapi.vfs

object VfsUtil {
  @JvmStatic
  fun saveText(file: VirtualFile, text: String) = file.setBinaryContent(text.toByteArray())
}

object VirtualFileUtil {
  @JvmStatic
  fun readText(file: VirtualFile): String = String(file.contentsToByteArray())
}
