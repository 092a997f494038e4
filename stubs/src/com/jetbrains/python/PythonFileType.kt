// Stand-in for the host's Python file type: files ending in .py.
package com.jetbrains.python

import com.intellij.openapi.fileTypes.FileType

class PythonFileType private constructor() : FileType("py") {
  companion object {
    @JvmField
    val INSTANCE = PythonFileType()
  }
}
