/*
 * Installs itself as the grid's table header when constructed, then draws each column's statistics
 * under its name. updateHeaders rebuilds a map by column name from the retriever's statistics and
 * repaints. statisticsLines looks the column's name up on every call, so it gives no lines before
 * statistics load or for columns that have none.
 */
package com.intellij.scientific.py.tables.panel.statistics

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsTableHeader
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import com.intellij.scientific.tables.api.ColumnDescriptionStatistics

/** The grid's header, showing under each column name its statistics ("Missing" first) as pandas' describe gives them. */
class PyStatisticsTableHeader(private val grid: DataGrid) : StatisticsTableHeader(grid.table.columnModel) {
  private var statistics: Map<String, ColumnDescriptionStatistics> = emptyMap()

  init {
    grid.table.tableHeader = this
  }

  /** Takes the statistics of the retriever's table, once they are loaded. */
  fun updateHeaders(retriever: DSTableDataRetrieverFromDataSourceImpl) {
    statistics = retriever.dataFrameInfo.dataStatistics?.tableStatisticsData.orEmpty().associateBy { it.columnName }
    resizeAndRepaint()
  }

  /**
   * Each statistic becomes one line such as "mean: 4.5", in the order the statistics list gives.
   */
  override fun statisticsLines(column: Int): List<String> =
    statistics[grid.model.getColumnName(column)]?.columnStatistics.orEmpty().map { "${it.statisticsName}: ${it.statisticsValue}" }
}
