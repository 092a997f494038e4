/*
 * Builds pandas commands and reads their output for data-frame tables. The provider reports the
 * data-frame id and turns grid sort keys into a sort_values call. It passes a describe command's
 * text to parseDescribeTable, which turns the describe HTML into per-column statistics headed by a
 * Missing count.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.scientific.py.tables.api.PyDevdID
import com.intellij.scientific.py.tables.commands.parseTableHtmlToData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.ColumnDescriptionStatistics
import com.intellij.scientific.tables.api.ColumnDescriptionStatistics.Statistic
import javax.swing.RowSorter
import javax.swing.SortOrder

abstract class PyPandasBaseProvider : PyDevdTableDataProviderWithAdditionalData() {
  override val pydevdId: PyDevdID
    get() = PyDevdID.DATA_FRAME

  /**
   * Sorts by the frame's columns at the keys' view columns less the [indexColumnWidth] index columns, e.g.
   * "df.sort_values(by=[df.columns[0]], ascending=[True])" for view column 1 of a frame with one index column.
   */
  fun getSortCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>, indexColumnWidth: Int): String {
    // Each key's view column, less the index columns, picks the frame column by position, so
    // column labels never need quoting. For example, keys on view columns 2 and 1 with one index
    // column give df.columns[1], df.columns[0].
    val by = sortKeys.joinToString { "$tableVariable.columns[${it.column - indexColumnWidth}]" }
    // Both lists come from the same keys in the same order, so the nth flag pairs with the nth
    // column. Any order other than ASCENDING, UNSORTED included, gives False.
    val ascending = sortKeys.joinToString { if (it.sortOrder == SortOrder.ASCENDING) "True" else "False" }
    return "$tableVariable.sort_values(by=[$by], ascending=[$ascending])"
  }

  override fun parseDescribeCommandResult(dataFrameRowsCount: Int, describeCommandResult: String): List<ColumnDescriptionStatistics>? =
    parseDescribeTable(dataFrameRowsCount, describeCommandResult)
}

/**
 * Reads the HTML of pandas' describe(include='all'): one column per frame column, one row per statistic; NaN cells
 * are statistics that don't apply. "Missing" (rows less count) comes first.
 */
fun parseDescribeTable(dataFrameRowsCount: Int, describeHtml: String): List<ColumnDescriptionStatistics>? {
  val data = parseTableHtmlToData(DataId("describe"), describeHtml)
  // Null unless there is exactly one index column, the one holding the statistic names; any other
  // shape is not read as describe output.
  if (data.indexColumnCount != 1) return null
  return data.columns.drop(1).mapIndexed { i, column ->
    val statistics = data.rows.map { Statistic(it[0], it[i + 1]) }.filter { it.statisticsValue != "NaN" }
    // Count may print as "290.0", so it is parsed as a double and truncated. For example, 300 rows
    // and count 290.0 give Missing 10. Without a count row, Missing is 0.
    val count = statistics.firstOrNull { it.statisticsName == "count" }?.statisticsValue?.toDoubleOrNull()?.toInt() ?: dataFrameRowsCount
    ColumnDescriptionStatistics(column, listOf(Statistic("Missing", (dataFrameRowsCount - count).toString())) + statistics)
  }
}
