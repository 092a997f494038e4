/*
 * Shows a drop-down of operations above a card panel holding the UI of the chosen operation, and
 * changing the drop-down switches the card. The card panel starts on the choose-operation card,
 * and the drop-down starts on the same entry. After a transformation,
 * updateNewStepPanelAfterTransformation builds a new card panel for the new table and rebuilds the
 * whole UI around it. The combo box field is set only inside createPanel, so createPanel must run
 * (init does this) before any update.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_EMPTY
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_WIDTH
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JList
import javax.swing.JPanel

// contains the operation selector and the UI panel of the selected operation (or the choose operation menu, if no operation is selected)
class NewStepPanel(private val greatPanel: TransformationsMultiPanel, table: DSTableWithStatistics) : JPanel(BorderLayout()) {

  /**
   * A var because each new table gets its own card panel, replacing this one.
   */
  private var currentMultiPanelWithOperations = NewStepInnerMultiPanelWithOperations(greatPanel, table)
  /**
   * Assigned inside createPanel, so it always points at the drop-down of the latest build.
   */
  private lateinit var comboBoxWithOperations: Cell<ComboBox<Operations>>

  init {
    currentMultiPanelWithOperations.select(Operations.CHOOSE_OPERATION, true)
    border = BorderFactory.createEmptyBorder(GAP_WIDTH, GAP_WIDTH, GAP_EMPTY, GAP_WIDTH)
    add(createPanel())
  }

  private fun createPanel(): DialogPanel {
    val cellRenderer = object : SimpleListCellRenderer<Operations>() {
      override fun customize(
        list: JList<out Operations>,
        value: Operations?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean,
      ) {
        // A null value leaves the row with no text.
        text = value?.operationNameToDisplay
      }
    }

    return panel {
      row {
        val comboBoxCell = comboBox(Operations.entries, cellRenderer)
          .onChanged {
            // The listener reads the property when it fires, so after an update it drives the
            // newest card panel. The cast holds because the items are exactly Operations.entries.
            currentMultiPanelWithOperations.select(it.selectedItem as Operations, true)
          }
          .align(Align.FILL)
        // op select as a drop down menu
        comboBoxCell.component.item = Operations.CHOOSE_OPERATION
        comboBoxWithOperations = comboBoxCell
      }.bottomGap(BottomGap.SMALL)
      row {
        // card layout with the panel of the selected operation
        cell(currentMultiPanelWithOperations).align(Align.FILL)
      }
    }
  }

  fun updateNewStepPanelAfterTransformation(newTable: DSTableWithStatistics) {
    currentMultiPanelWithOperations = NewStepInnerMultiPanelWithOperations(greatPanel, newTable)
    currentMultiPanelWithOperations.select(Operations.CHOOSE_OPERATION, true)
    // This resets the drop-down of the previous build, and its listener then acts on the new card
    // panel.
    comboBoxWithOperations.component.item = Operations.CHOOSE_OPERATION
    // rebuild the whole panel for the new table
    removeAll()
    add(createPanel())
  }
}
