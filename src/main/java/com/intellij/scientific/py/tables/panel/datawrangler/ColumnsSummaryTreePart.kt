/*
 * Builds a summary tree part that lists the table's columns under one root node, mapping each
 * column-name node to its type. The root cell shows the column count, and each column node shows
 * its type in grey.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.panel.DSTableWithStatistics
import org.jetbrains.annotations.Nls
import javax.swing.tree.DefaultMutableTreeNode

class ColumnsSummaryTreePart(
  override val summaryName: @Nls String,
  table: DSTableWithStatistics,
) : SummaryTreePart(table) {
  /**
   * Property initialisers run before the init block, so this map is filled before the root is
   * built and the column nodes are attached.
   */
  override val summaryData: Map<DefaultMutableTreeNode, String> = computeSummaryData()
  override val summaryRoot: SummaryTreeRootNode

  init {
    summaryRoot = SummaryTreeRootNode(summaryName, this)
    addColumnsSummaryToRoot()
  }

  override fun computeSummaryData(): Map<DefaultMutableTreeNode, String> {
    // With no data retriever or frame info the map is empty, and the root shows 0.
    val dataFrameInfo = table.tableDataRetrieverFromDataSource?.dataFrameInfo ?: return emptyMap()
    // zip stops at the shorter list: three names and two types keep only the first two columns.
    // Nodes are new objects compared by identity, so repeated column names stay as separate
    // entries.
    return dataFrameInfo.columnNames.map { DefaultMutableTreeNode(it) }
      .zip(dataFrameInfo.columnTypes)
      .toMap()
      .let { filterSummary(it) }
  }

  private fun filterSummary(summary: Map<DefaultMutableTreeNode, String>): Map<DefaultMutableTreeNode, String> = buildMap {
    for ((key, value) in summary) {
      val userObject = key.userObject
      // Drops nodes whose user object is not a String or is an empty string.
      if (userObject is String && userObject.isNotEmpty()) {
        put(key, value)
      }
    }
  }

  override fun getValueAt(node: Any?, column: Int): CellContent = when (node) {
    // The root is checked before the general node case because it would also match that branch.
    summaryRoot -> CellContent(summaryData.size.toString())
    is DefaultMutableTreeNode -> CellContent(summaryData[node] ?: "", true)
    else -> CellContent()
  }
}
