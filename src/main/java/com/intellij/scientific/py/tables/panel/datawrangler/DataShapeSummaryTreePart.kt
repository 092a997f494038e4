/*
 * A summary tree section for the table's shape. It holds no per-node data, and each cell shows the
 * current frame's dim, or an empty string when there is no retriever or frame info.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.panel.DSTableWithStatistics
import org.jetbrains.annotations.Nls
import javax.swing.tree.DefaultMutableTreeNode

class DataShapeSummaryTreePart(
  override val summaryName: @Nls String,
  table: DSTableWithStatistics,
) : SummaryTreePart(table) {

  override fun computeSummaryData(): Map<DefaultMutableTreeNode, Any> {
    return emptyMap()
  }

  /**
   * This is filled during construction, so it is always an empty map.
   */
  override val summaryData = this.computeSummaryData()


  override val summaryRoot = SummaryTreeRootNode(summaryName, this)

  override fun getValueAt(node: Any?, column: Int): CellContent {
    val dim = table.tableDataRetrieverFromDataSource?.dataFrameInfo?.dim ?: ""
   return CellContent(dim)
  }

}
