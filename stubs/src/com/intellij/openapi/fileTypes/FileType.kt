// Stand-in for the host platform's FileType: a kind of file known by its default extension.
package com.intellij.openapi.fileTypes

open class FileType(val defaultExtension: String)
