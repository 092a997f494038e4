/*
 * Hosts a SummaryTreeTable inside a bordered scroll pane and rebuilds itself after each change to
 * the summaries it shows. Each mutating method first removes all child components, then updates
 * the tree table, and then calls the subclass's initializeComponents to lay the panel out again,
 * so a subclass must add every child it needs in that method.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_WIDTH
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout

import javax.swing.JPanel

abstract class SummaryComponent(val table: DSTableWithStatistics) : JBPanel<NewSummaryTreePartShowcaseComponent>(BorderLayout()) {

  val treeTable = SummaryTreeTable(table)

  /**
   * Builds a new wrapper panel on every call. The tree table is inset by GAP_WIDTH on the left,
   * and the wrapper is inset by GAP_WIDTH on the right.
   */
  protected open fun createScrollPane(): JBScrollPane {
    val panelWithTree = JPanel(BorderLayout())
    val myScrollPane = DataWranglerMainPanel.createScrollPane(panelWithTree)
    treeTable.myTreeTable.border = JBUI.Borders.emptyLeft(GAP_WIDTH)
    treeTable.myTreeTable.columnProportion = 0.33f
    panelWithTree.add(this.treeTable.myTreeTable)
    panelWithTree.border = JBUI.Borders.emptyRight(GAP_WIDTH)
    panelWithTree.isOpaque = true
    return myScrollPane
  }

  abstract fun initializeComponents()

  /**
   * removeAll runs first so that initializeComponents does not add the same children a second
   * time.
   */
  fun addNewSummaryAndRepaint(settings: DSSummaryCreationSettings) {
    removeAll();
    treeTable.addNewSummary(settings)
    initializeComponents()
  }

  fun deleteSummaryAndRepaint(summaryName: String) {
    removeAll()
    treeTable.deleteSummary(summaryName)
    initializeComponents()
  }

  fun setSummaryVisibleAndRepaint(summaryName: String, isVisible: Boolean) {
    removeAll()
    treeTable.setSummaryVisible(summaryName, isVisible);
    initializeComponents()
  }

  fun replaceWithOneTreeSummaryAndRepaint(settings: DSSummaryCreationSettings) {
    removeAll()
    treeTable.replaceWithOneTree(settings, true)
    initializeComponents()
  }
}
