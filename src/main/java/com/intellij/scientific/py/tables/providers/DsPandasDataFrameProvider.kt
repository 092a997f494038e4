/*
 * Project-level service that turns pandas DataFrame sort and filter requests into Python
 * expression strings and parses HTML-rendered tables into frame info and raw data. Sorting and
 * filtering give back the bare table variable when there are no sort keys or no filter, and
 * otherwise wrap it in an expression.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.commands.parseTableHtmlToData
import com.intellij.scientific.py.tables.commands.parseTableHtmlToFrameInfo
import com.intellij.scientific.tables.DSTableRawData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.FilterExpression
import com.intellij.scientific.tables.api.FilterExpression.SingleExpression
import org.intellij.lang.annotations.Language
import javax.swing.RowSorter

@Service(Service.Level.PROJECT)
class DsPandasDataFrameProvider(
  val project: Project,
) : PyPandasBaseProvider() {
  override val type: DSTableDataType
    get() = DSTableDataType.PANDAS_DATA_FRAME

  override val isFallbackToStaticTableSupported: Boolean
    get() = true

  override fun parseStaticTableToFrameInfo(text: String): DSDataFrameInfo {
    val dataFrameInfo = parseTableHtmlToFrameInfo(text)
    // The parsed frame info is stamped with the pandas type and its documentation URL, overriding
    // whatever the HTML parser set.
    dataFrameInfo.tableType = type
    dataFrameInfo.documentationUrl = type.documentationUrl
    return dataFrameInfo
  }

  override fun parseStaticTableToTableData(id: DataId, table: String): DSTableRawData = parseTableHtmlToData(id, table)

  @Language("Python")
  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>, indexColumnWidth: Int): String {
    // With no sort keys the result is only the variable name, e.g. "df", so the frame is left in
    // its current order.
    if (sortKeys.isEmpty()) return tableVariable
    return getSortCommand(tableVariable, sortKeys, columns, indexColumnWidth)
  }

  @Language("Python")
  override fun getFilteringCommand(tableVariable: String, filters: FilterExpression?): String {
    if (filters == null) return tableVariable
    // Uses boolean indexing: the composed condition goes inside the brackets, e.g.
    // df[<condition>].
    return "$tableVariable[${composeFilterCommand(tableVariable, filters)}]"
  }

  /**
   * The column name goes between single quotes as it is, e.g. column a of df gives df['a'].
   */
  override fun getColumnVariableExpressionForFilterCommand(tableVariable: String, filterExpression: SingleExpression): String =
    "$tableVariable['${filterExpression.column.name}']"
}
