/*
 * Shows the summary tree in a scroll pane fixed at 300 by 250 with a black line border. init calls
 * initializeComponents, which adds the pane from the overridden createScrollPane, so that size and
 * border apply.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBScrollPane
import java.awt.Dimension
import javax.swing.BorderFactory

// preview of the summary tree in a fixed-size bordered scroll pane
class NewSummaryTreePartShowcaseComponent(table: DSTableWithStatistics) : SummaryComponent(table) {

  private val scrollPaneSize = Dimension(300, 250)

  init {
    isOpaque = false
    initializeComponents()
  }

  override fun createScrollPane(): JBScrollPane {
    val pane = super.createScrollPane()
    pane.preferredSize = scrollPaneSize
    pane.border = BorderFactory.createLineBorder(JBColor.BLACK)
    return pane
  }

  override fun initializeComponents() {
    add(createScrollPane())
  }
}
