/*
 * Loads the retriever's rows into the grid, then starts the statistics load and, once it finishes,
 * refreshes the statistics header on the table's Swing scope. It remembers the index column count
 * from the last load and passes it to the next retrieval.
 */
package com.intellij.scientific.tables.panel

import com.intellij.database.datagrid.GridRequestSource
import com.intellij.scientific.py.tables.panel.statistics.PyStatisticsTableHeader
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import kotlinx.coroutines.launch

/** Loads the rows of the table's retriever into its grid, with the table's filter and the grid's sort keys. */
class DSTableLoader(private val table: DSTableWithStatistics, var tableDataRetrieverFromDataSource: DSTableDataRetrieverFromDataSourceImpl?) {
  private var indexColumnWidth = 0

  /** Loads columns and rows, and the statistics that the header shows. */
  fun loadAndSetColumns(source: GridRequestSource) {
    val retriever = tableDataRetrieverFromDataSource ?: return
    loadRows()
    val statistics = retriever.dataFrameInfo.dataStatistics ?: return
    statistics.request()
    table.scope.launch {
      statistics.await()
      (table.statisticsHeader as? PyStatisticsTableHeader)?.updateHeaders(retriever)
    }
  }

  /** Loads the rows again, e.g. after the sort keys changed. */
  fun loadRows() {
    val retriever = tableDataRetrieverFromDataSource ?: return
    val data = retriever.retrieveData(table.filterExpression, table.grid.sortKeys, indexColumnWidth) ?: return
    // Sort keys count view columns, which include the index columns, so the next sort subtracts
    // this width. Before the first load it is 0, and a failed load keeps the previous value.
    indexColumnWidth = data.indexColumnCount
    table.grid.setData(data.columns, data.rows, if (retriever.isDynamicTable) data.indexColumnCount else data.columns.size)
  }
}
