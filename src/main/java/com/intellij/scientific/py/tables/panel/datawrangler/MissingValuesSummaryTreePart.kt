/*
 * Builds a summary tree part that counts missing values per column. computeSummaryData pairs
 * column names with statistics entries by position, reads each entry's "Missing" statistic, and
 * keeps only nonzero counts. The root row shows the total, and each column row shows its count and
 * its share of all rows.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.api.ColumnDescriptionStatistics
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import javax.swing.tree.DefaultMutableTreeNode
import org.jetbrains.annotations.Nls
import java.util.Locale

class MissingValuesSummaryTreePart(@Nls override val summaryName: String,
                                   table: DSTableWithStatistics)
  : SummaryTreePart(table) {

  /**
   * Kotlin runs property initialisers before the init block, so summaryData and summaryRoot are
   * set before columns are added.
   */
  override val summaryData = computeSummaryData()
  override val summaryRoot = SummaryTreeRootNode(summaryName, this)

  init {
    addColumnsSummaryToRoot()
  }

  override fun computeSummaryData(): Map<DefaultMutableTreeNode, Int> {
    val info = table.tableDataRetrieverFromDataSource?.dataFrameInfo ?: return emptyMap()
    val columnsStatistics: List<ColumnDescriptionStatistics> = info.dataStatistics?.tableStatisticsData ?: return emptyMap()
    val columnsNames: List<String> = info.columnNames
    val listDefaultTreeNodes = columnsNames.map { name -> DefaultMutableTreeNode(name) }
    // zip stops at the shorter list, so unmatched names or statistics are dropped. Each node is a
    // new object compared by identity, so duplicate column names stay separate keys.
    val summaryMissingValuesMap = listDefaultTreeNodes.zip(columnsStatistics).toMap()
    return mapSummary(summaryMissingValuesMap)
  }

  // Missing-value count per column; columns without missing values are left out
  private fun mapSummary(map: Map<DefaultMutableTreeNode, ColumnDescriptionStatistics>): Map<DefaultMutableTreeNode, Int> {
    return map.mapValues {
      val statsList = it.value.columnStatistics
      // An absent or non-integer "Missing" value counts as 0, and the filter then removes it.
      statsList.firstOrNull { stat -> stat.statisticsName == "Missing" }?.statisticsValue?.toIntOrNull() ?: 0
    }.filterValues {
      it != 0
    }
  }

  override fun getValueAt(node: Any?, column: Int): CellContent {
    if (node == summaryRoot) {
      // The total sums only the kept, nonzero counts.
      return CellContent(summaryData.values.sum().toString(), false)
    }
    if (node !is DefaultMutableTreeNode){
      return CellContent()
    }
    val missingValue = summaryData[node]
                       ?: return CellContent()
    val rowCount = table.tableDataRetrieverFromDataSource?.dataFrameInfo?.rows ?: return CellContent()
    // Locale.ROOT forces a '.' separator, so the trimming works. For example, 3 missing of 8 rows
    // gives "37.50", then "37.5", shown as "3, 37.5%"; 2 of 4 gives "50.00", then "50".
    return CellContent("$missingValue, ${String.format(Locale.ROOT, "%.2f", missingValue.toDouble() * 100.0 / rowCount).trimEnd('0').trimEnd('.')}%", true)
  }

}
