// Stand-in for the host platform's Document, Editor, EditorSettings and EditorFactory: text with a read-only flag
// shown in a Swing text area; the settings do nothing, and releasing an editor frees nothing.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.text.PlainDocument

class Document(text: CharSequence) {
  val swingDocument = PlainDocument().apply { insertString(0, text.toString(), null) }
  var isWritable = true
    private set
  val text: String get() = swingDocument.getText(0, swingDocument.length)

  /**
   * Replaces the text with no write-action check and ignores the read-only flag, whereas the
   * platform enforces both.
   */
  fun setText(text: CharSequence) {
    swingDocument.remove(0, swingDocument.length)
    swingDocument.insertString(0, text.toString(), null)
  }

  fun setReadOnly(readOnly: Boolean) { isWritable = !readOnly }
}

class EditorSettings {
  var isVirtualSpace = false
  var isLineMarkerAreaShown = false
  var isIndentGuidesShown = false
  var isLineNumbersShown = false
  var isFoldingOutlineShown = false
  var isCaretRowShown = false
  var isUseSoftWraps = false
}

interface Editor {
  val document: Document
  val component: JComponent
  val contentComponent: JComponent
  val settings: EditorSettings
}

class EditorFactory private constructor() {
  fun createDocument(text: CharSequence): Document = Document(text)
  fun createEditor(document: Document, project: Project?): Editor = EditorEx(document)
  fun releaseEditor(editor: Editor) {}

  companion object {
    private val instance = EditorFactory()

    fun getInstance(): EditorFactory = instance
  }
}
