// Stand-in for the host platform's VfsUtil: a VirtualFile's text, written as UTF-8.
package com.intellij.openapi.vfs

object VfsUtil {
  fun saveText(file: VirtualFile, text: String) = file.setBinaryContent(text.toByteArray())
}
