/*
 * Builds a data-wrangler step panel that stacks three rows: combo boxes supplied by the subclass,
 * an Apply/Cancel button row, and a Python-highlighted code editor. The editor is created along
 * with the instance. updateEditorCode rewrites its text, and dispose releases it. Subclasses
 * supply the title, the operation, the combo-box panel and an observable holding generated code,
 * which isCustomOperation compares against the editor text. createComponent assigns the lateinit
 * panel fields, so they must not be read before it runs.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.operations

import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.scientific.py.tables.panel.datawrangler.Operations
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.panel.defaultStyle
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.python.PythonFileType
import javax.swing.JButton
import javax.swing.JPanel

abstract class AbstractBaseOperationPanel : BaseOperationPanel, Disposable {
  companion object {
    /**
     * Creates an editor with Python highlighting for the given text.
     */
    fun createEditor(text: CharSequence = ""): Editor {
      return createAndSetupEditorWithPythonHighlighting(createDocument(text))
    }

    private fun createDocument(text: CharSequence): Document {
      return EditorFactory.getInstance().createDocument(text)
    }

    private fun createAndSetupEditorWithPythonHighlighting(document: Document): Editor {
      // The project comes from the current global data context and may be null, in which case the
      // editor is created without a project.
      val project = DataManager.getInstance().getDataContext().getData(CommonDataKeys.PROJECT)

      with(EditorFactory.getInstance().createEditor(document, project)) {
        // Makes the editor's content area focusable so the user can click into it and type code.
        this.contentComponent.isFocusable = true

        settings.apply {
          isVirtualSpace = false
          isLineMarkerAreaShown = false
          isIndentGuidesShown = false
          isLineNumbersShown = true
          isFoldingOutlineShown = false
          isCaretRowShown = true
          isUseSoftWraps = true
        }

        (this as EditorEx).highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, PythonFileType.INSTANCE)
        return this
      }
    }
  }

  private val applyButton: JButton = JButton(DSTableBundle.message("ds.DataWrangler.newStepPanel.apply.button"))
  private val cancelButton: JButton = JButton(DSTableBundle.message("ds.DataWrangler.newStepPanel.cancel.button"))

  protected lateinit var panelWithComboBoxes: JPanel

  private lateinit var panelWithApplyCancelButtons: JPanel

  protected lateinit var panelWithEditor: JPanel

  /**
   * Each panel instance owns one editor, created at construction, placed into the layout by
   * createPanelWithEditor and released through the editor factory when the panel is disposed.
   */
  protected var editor: Editor = createEditor()

  init {
    // Gives the Apply button the default style so it stands out from Cancel.
    applyButton.defaultStyle()
  }

  protected abstract val operationTitle: String

  protected abstract val operation: Operations

  abstract val finalCodeProperty: ObservableProperty<String>

  protected abstract fun createPanelWithComboBoxes(): JPanel

  protected abstract fun disableAllComboBoxes()

  /**
   * Rows are laid out top to bottom: combo boxes, then buttons, then editor, each filling the
   * width; building them also assigns the lateinit panel fields.
   */
  override fun createComponent(): JPanel {
    return panel {
      row {
        panelWithComboBoxes = createPanelWithComboBoxes()
        cell(panelWithComboBoxes).align(Align.FILL)
      }.bottomGap(BottomGap.SMALL)

      row {
        panelWithApplyCancelButtons = createPanelWithApplyCancelButtons()
        cell(panelWithApplyCancelButtons).align(Align.FILL)
      }.bottomGap(BottomGap.SMALL)

      row {
        panelWithEditor = createPanelWithEditor()
        cell(panelWithEditor).align(Align.FILL)
      }
    }
  }

  override fun onCancelButton(action: () -> Unit) {
    // Each call adds another listener, so registering twice runs both actions on one click.
    cancelButton.addActionListener { action() }
  }

  override fun onApplyButton(action: () -> Unit) {
    applyButton.addActionListener { action() }
  }

  /**
   * Releases the editor through the same factory that created it; the editor must not be used
   * afterwards.
   */
  override fun dispose() {
    EditorFactory.getInstance().releaseEditor(editor)
  }

  protected fun updateEditorCode(value: String) {
    // Document changes must run inside a write action, and wrapping them in a named command makes
    // the replacement a single undoable step.
    val updateCommandName = "UpdateEditorInDataWrangler"

    runWriteAction {
      CommandProcessor.getInstance().executeCommand(
        DataManager.getInstance().getDataContext().getData(CommonDataKeys.PROJECT),
        { editor.document.setText(value) },
        updateCommandName,
        null
      )
    }
  }

  private fun createPanelWithEditor(): JPanel {
    // Removes the editor's own border so it blends into the surrounding panel.
    editor.component.border = null
    return panel {
      row {
        cell(editor.component).align(Align.FILL)
      }
    }
  }

  private fun createPanelWithApplyCancelButtons(): JPanel {
    return panel {
      row {
        cell(applyButton)
        cell(cancelButton)
      }
    }
  }

  protected fun isCustomOperation(): Boolean {
    // Returns true once the editor text differs from the generated code, e.g. after the user types
    // into the editor; identical text gives false.
    return editor.document.text != finalCodeProperty.get()
  }
}
