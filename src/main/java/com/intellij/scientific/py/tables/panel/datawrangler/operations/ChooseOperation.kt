/*
 * Shows one label, left-aligned and vertically centred, that asks the user to choose a
 * transformation; it holds no state and has no buttons or editor.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.operations

import com.intellij.scientific.tables.DSTableBundle
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import javax.swing.JPanel

/**
 * A placeholder panel prompting the user to choose a transformation
 */
class ChooseOperation : OperationPanel {
  /**
   * Builds a new panel on each call.
   */
  override fun createComponent(): JPanel = panel {
    row {
      label(DSTableBundle.message("ds.DataWrangler.newStepPanel.chooseTransformation"))
        .align(AlignX.LEFT).align(AlignY.CENTER)
    }
  }
}
