/*
 * Project-level service that turns dataset sort and filter requests into Python expression strings
 * and parses HTML-rendered tables and describe output. Sorting maps table view columns to the
 * dataset's column_names and calls sort. Filtering wraps a composed condition in a lambda over
 * each row x, and the column helper at the end supplies x['name'] for it. String and membership
 * conditions get dataset-specific forms, and the rest go to a shared helper.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.api.PyDevdID
import com.intellij.scientific.py.tables.commands.parseTableHtmlToData
import com.intellij.scientific.py.tables.commands.parseTableHtmlToFrameInfo
import com.intellij.scientific.tables.DSTableRawData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.ColumnDescriptionStatistics
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.FilterComparisonType
import com.intellij.scientific.tables.api.FilterExpression
import com.intellij.scientific.tables.api.FilterExpression.SingleExpression
import org.intellij.lang.annotations.Language
import javax.swing.RowSorter
import javax.swing.SortOrder

@Service(Service.Level.PROJECT)
class PyDatasetProvider(
  val project: Project,
) : PyDevdTableDataProviderWithAdditionalData() {
  override val type: DSTableDataType
    get() = DSTableDataType.HF_DATASET

  override val pydevdId: PyDevdID
    get() = PyDevdID.DATASET

  override val isFallbackToStaticTableSupported: Boolean = false

  override fun parseStaticTableToFrameInfo(text: String): DSDataFrameInfo {
    val dataFrameInfo = parseTableHtmlToFrameInfo(text)
    dataFrameInfo.tableType = type
    dataFrameInfo.documentationUrl = type.documentationUrl
    return dataFrameInfo
  }

  override fun parseStaticTableToTableData(id: DataId, table: String): DSTableRawData = parseTableHtmlToData(id, table)

  @Language("Python")
  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>, indexColumnWidth: Int): String {
    if (sortKeys.isEmpty()) return tableVariable
    // Sort key indices count the index columns shown in the table view, so indexColumnWidth is
    // subtracted; with width 1, view column 3 maps to column_names[2].
    val cols = sortKeys.map { "${tableVariable}.column_names[${it.column - indexColumnWidth}]" }
    // The reverse flag is the inverse of ascending: ASCENDING gives False, and any other order,
    // UNSORTED included, gives True.
    val orders = sortKeys.map { if (it.sortOrder == SortOrder.ASCENDING) "False" else "True" }
    if (sortKeys.size == 1) {
      // Kotlin's list toString already prints brackets, so one key gives e.g.
      // ds.sort(column_names=[ds.column_names[2]], reverse=[False]).
      return "${tableVariable}.sort(column_names=$cols, reverse=$orders)"
    }
    else {
      // Several keys are joined with ", " inside explicit brackets, which yields the same Python
      // list syntax as the single-key branch.
      return "${tableVariable}.sort(column_names=[${cols.joinToString()}], reverse=[${orders.joinToString()}])"
    }
  }

  override fun parseDescribeCommandResult(dataFrameRowsCount: Int, describeCommandResult: String): List<ColumnDescriptionStatistics>? {
    // The row count is passed along with the raw describe text, and a null result passes through
    // to the caller.
    return parseDescribeTable(dataFrameRowsCount, describeCommandResult)
  }

  @Language("Python")
  override fun getFilteringCommand(tableVariable: String, filters: FilterExpression?): String {
    if (filters == null) return tableVariable
    // Filtering runs row by row, e.g. ds.filter(lambda x: <condition>), with every column
    // reference inside the condition written against x.
    return "$tableVariable.filter(lambda x: ${composeFilterCommand(tableVariable, filters)})"
  }

  @Language("Python")
  override fun composeFilterCommandOneColumn(columnVariable: String, filterExpression: SingleExpression): String {
    // filterValue is inserted as it is, so it must already be a Python literal, e.g. a quoted
    // string or a list for IN and NOT_IN.
    return when (filterExpression.condition) {
      FilterComparisonType.IN -> "$columnVariable in ${filterExpression.filterValue}"
      FilterComparisonType.NOT_IN -> "$columnVariable not in ${filterExpression.filterValue}"
      // find returns -1 when the substring is absent, so a comparison with -1 gives a contains
      // test.
      FilterComparisonType.CONTAINS -> "$columnVariable.find(${filterExpression.filterValue}) != -1"
      FilterComparisonType.STARTS_WITH -> "$columnVariable.startswith(${filterExpression.filterValue})"
      FilterComparisonType.ENDS_WITH -> "$columnVariable.endswith(${filterExpression.filterValue})"
      else -> composeFilterCommandOneColumnCommon(columnVariable, filterExpression)
    }
  }

  // "x" is the row parameter of the lambda built in getFilteringCommand
  override fun getColumnVariableExpressionForFilterCommand(tableVariable: String, filterExpression: SingleExpression): String {
    return "x['${filterExpression.column.name}']"
  }
}
