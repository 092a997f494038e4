// Stand-in for the host's Python file type: the extension of Python files.
package com.jetbrains.python

class PythonFileType private constructor() {
  val defaultExtension: String = "py"

  companion object {
    @JvmField
    val INSTANCE = PythonFileType()
  }
}
