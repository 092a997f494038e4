// Stand-in for the host platform's EditorEx: the editor over a monospaced Swing text area, with a highlighter slot.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import java.awt.*
import javax.swing.*

class EditorEx(override val document: Document) : Editor {
  override val contentComponent: JTextArea = object : JTextArea(document.swingDocument, null, 5, 30) {
    override fun isEditable() = this@EditorEx.document.isWritable
  }.apply { font = Font(Font.MONOSPACED, Font.PLAIN, 12) }
  override val component: JComponent = JScrollPane(contentComponent)
  override val settings = EditorSettings()
  var highlighter: EditorHighlighter? = null
}
