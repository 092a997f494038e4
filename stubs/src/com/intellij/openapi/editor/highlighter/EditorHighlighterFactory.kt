// Stand-in for the host platform's EditorHighlighter and EditorHighlighterFactory: a highlighter for a file type
// that paints nothing.
package com.intellij.openapi.editor.highlighter

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

class EditorHighlighter

class EditorHighlighterFactory private constructor() {
  fun createEditorHighlighter(project: Project?, fileType: FileType) = EditorHighlighter()

  companion object {
    private val instance = EditorHighlighterFactory()

    fun getInstance(): EditorHighlighterFactory = instance
  }
}
