/*
 * Builds a dialog where the user names a new summary, edits its Python code in an embedded editor
 * and previews the result on the data wrangler's table. The name field and the editor are both
 * bound to the shared settings object, so the dialog's apply step writes the name and code back
 * into it. The render button works separately from apply: it copies the current editor text into
 * the settings, then rebuilds the preview tree from those settings. Subclasses can override name
 * validation.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.scientific.py.tables.panel.datawrangler.operations.AbstractBaseOperationPanel
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.components.BorderLayoutPanel

abstract class AbstractSummaryDialog(
  val settings: DSSummaryCreationSettings,
  val dataWrangler: DataWranglerMainPanel,
) : DialogWrapper(true) {
  /**
   * Preview of the summary tree for the wrangler's table; the render button replaces its content
   * in place instead of creating a new component.
   */
  protected var componentWithTree = NewSummaryTreePartShowcaseComponent(dataWrangler.table)
  /**
   * Controls visibleIf of the preview cell; it starts true, so the preview is shown when the
   * dialog opens.
   */
  private val isTreeVisibleProperty: ObservableMutableProperty<Boolean> = AtomicProperty(true)
  private val editor = AbstractBaseOperationPanel.createEditor()
  /**
   * Wraps the editor so that actions run inside this panel get it through the EDITOR data key; the
   * preferred size fixes the editor area at 500 by 250 scaled pixels.
   */
  private fun getEditorPanelWithData(editor: Editor) = object : BorderLayoutPanel(), UiDataProvider {
    init {
      addToCenter(editor.component)
      preferredSize = JBDimension(500, 250)
    }

    override fun uiDataSnapshot(sink: DataSink) {
      sink[PlatformDataKeys.EDITOR] = editor
    }
  }

  /**
   * Returns null for a valid name; an empty name is rejected first, then any name already present
   * among the wrangler's summary names.
   */
  protected open fun validateName(summaryName: String): ValidationInfo? {
    return if (summaryName.isEmpty()) {
      ValidationInfo(DSTableBundle.message("ds.DataWrangler.summary.new.summary.name.empty"))
    }
    else if (dataWrangler.getSummaryNames().contains(summaryName)) {
      ValidationInfo(DSTableBundle.message("ds.DataWrangler.summary.new.summary.name.duplication"))
    }
    else {
      null
    }
  }

  override fun createCenterPanel(): DialogPanel {
    return panel {
      row {
        textField()
          .bindText(settings.nameProperty)
          .label(DSTableBundle.message("ds.DataWrangler.summary.new.summary.name.text"), LabelPosition.TOP)
          .align(AlignX.FILL)
          .validationInfo { _, textField ->
            validateName(textField.text)
          }
      }
      // Empty rows with a small bottom gap serve only as vertical spacers.
      row {}.bottomGap(BottomGap.SMALL)
      row {
        // On reset the binding copies the settings code into the document, and on apply it copies
        // the document text back; setText runs in a write action because document changes require
        // one.
        cell(getEditorPanelWithData(editor))
          .bind(componentGet = {
                  editor.document.text
                },
                componentSet = { _, text ->
                  runWriteAction {
                    editor.document.setText(text)
                  }
                },
                prop = MutableProperty(
                  { settings.codeForSummarizeProperty.get() },
                  { codeForSummarize ->
                    settings.codeForSummarizeProperty.set(codeForSummarize)
                  }
                )
          )
          .label(DSTableBundle.message("ds.DataWrangler.summary.new.summary.code.text"), LabelPosition.TOP)
          .align(AlignX.FILL)
        cell(componentWithTree)
          .label(DSTableBundle.message("ds.DataWrangler.summary.new.summary.preview.text"), LabelPosition.TOP)
          .visibleIf(isTreeVisibleProperty)
      }
      row {
        comment(DSTableBundle.message("ds.DataWrangler.summary.new.summary.code.description.text"))
      }
      row {}.bottomGap(BottomGap.SMALL)
      row {
        button(DSTableBundle.message("ds.DataWrangler.summary.new.summary.render.button.text")) {
          isTreeVisibleProperty.set(false)
          // The tree is rebuilt from the settings, not from the editor, so without this copy the
          // preview would run the code from the last apply or reset.
          settings.codeForSummarizeProperty.set(editor.document.text)
          componentWithTree.replaceWithOneTreeSummaryAndRepaint(settings)
          isTreeVisibleProperty.set(true)
        }
      }
    }
  }
}
