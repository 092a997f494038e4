/*
 * A concrete summary panel that places a titled top panel, holding the summary creation and
 * more-options actions, above the scrollable tree table.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_WIDTH
import com.intellij.scientific.py.tables.panel.datawrangler.actions.DSSummaryCreationAction
import com.intellij.scientific.py.tables.panel.datawrangler.actions.DSSummaryMoreOptionsActions
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.panel.DSTableWithStatistics

import java.awt.BorderLayout

class SummaryGroupComponent(table: DSTableWithStatistics) : SummaryComponent(table) {

  private val toolbarPlaceName = "DSDWSummaryPanel"
  private val topPanel = DataWranglerMainPanel.createSummaryTransformationsTopPanel(
    DSTableBundle.message("ds.DataWrangler.summary.panel.name"),
    this.toolbarPlaceName,
    DefaultActionGroup(
      DSSummaryCreationAction(),
      DSSummaryMoreOptionsActions()
    ),
    GAP_WIDTH
  )

  /**
   * Runs from init and again after each change made in the base class. topPanel is the same
   * instance on every call, while createScrollPane builds a new scroll pane each time.
   */
  override fun initializeComponents() {
    add(topPanel, BorderLayout.NORTH);
    add(createScrollPane())
  }

  /**
   * Runs after topPanel is set, because Kotlin runs property initializers and init blocks in
   * declaration order.
   */
  init {
    isOpaque = false
    initializeComponents()
  }
}
