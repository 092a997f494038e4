package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.util.Disposer
import com.intellij.scientific.py.tables.panel.datawrangler.operations.AbstractBaseOperationPanel
import com.intellij.scientific.py.tables.panel.datawrangler.operations.ChooseOperation
import com.intellij.scientific.py.tables.panel.datawrangler.operations.FilterOperationPanel
import com.intellij.scientific.py.tables.panel.datawrangler.operations.OperationPanel
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.CardLayoutPanel
import javax.swing.JComponent
import javax.swing.JPanel

// This panel may have only two cards -- 'Choose operation' menu for choosing the next operation to apply
// and the operation that the user chose in the "Choose operation" menu, specifically the operation's UI panel with GUI.
// e.g. 1) The user opens the Choose operation menu 2) The user chooses a filter operation
// so this panel displays a Filter operation UI to allow the user to customize this operation
class NewStepInnerMultiPanelWithOperations(
  private val greatPanel: TransformationsMultiPanel,
  private val table: DSTableWithStatistics,
) : CardLayoutPanel<Operations, Operations, JComponent>() {

  /**
   * The key is passed on unchanged, so the same Operations value is both the card key and the
   * input to create.
   */
  override fun prepare(key: Operations): Operations {
    return key
  }

  override fun create(ui: Operations): JPanel {
    // This `when` must cover every Operations entry, so each new entry needs a branch here.
    val resultedPanel: OperationPanel = when (ui) {
      Operations.CHOOSE_OPERATION -> ChooseOperation()
      Operations.FILTER -> FilterOperationPanel(table)
    }
    // Panels that do not extend AbstractBaseOperationPanel get no Apply or Cancel handlers.
    if (resultedPanel is AbstractBaseOperationPanel) {
      // Its editor is released when the table is disposed.
      Disposer.register(table, resultedPanel)
      // provide its panel with logic for 'Apply' and 'Cancel' buttons
      resultedPanel.onCancelButton { greatPanel.navigateToAllStepsCard() }
      // These values are read when Apply is clicked, not when the panel is built, so they include
      // the user's edits.
      resultedPanel.onApplyButton {
        greatPanel.saveNewTransformationStep(
          resultedPanel.getFinalOperationCode(),
          resultedPanel.prepareOperationPanelToBeSaved(), resultedPanel.prepareOperationDescriptionForOperationCard()
        )
      }
    }
    return resultedPanel.createComponent()
  }
}
