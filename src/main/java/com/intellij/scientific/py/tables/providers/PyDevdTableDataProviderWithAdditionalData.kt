/*
 * Base for providers that run Python through a command executor and read its printed output.
 * frame() turns the expression into a pandas frame first: a DataFrame is used as it is, and a
 * Dataset is turned into a list of rows and then a frame. loadDynamicTableDataFrameInfo reads the
 * row count and column types from plain printed lines and leaves describe() for when statistics
 * are asked for. loadTableData prints the rows as HTML, which the subclass parses. Filters go from
 * composeFilterCommand through the subclass's column expression to one Python comparison.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.scientific.py.tables.api.PyDevdID
import com.intellij.scientific.tables.DSTableRawData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.ColumnDescriptionStatistics
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSDataStatistics
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.FilterExpression
import com.intellij.scientific.tables.api.FilterExpression.SingleExpression
import javax.swing.RowSorter

/** The Python commands that read, sort and filter one kind of value; rows and statistics come as pandas HTML. */
abstract class PyDevdTableDataProviderWithAdditionalData {
  abstract val type: DSTableDataType
  abstract val pydevdId: PyDevdID
  abstract val isFallbackToStaticTableSupported: Boolean

  abstract fun parseStaticTableToFrameInfo(text: String): DSDataFrameInfo
  abstract fun parseStaticTableToTableData(id: DataId, table: String): DSTableRawData
  abstract fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>, indexColumnWidth: Int): String
  abstract fun getFilteringCommand(tableVariable: String, filters: FilterExpression?): String
  abstract fun getColumnVariableExpressionForFilterCommand(tableVariable: String, filterExpression: SingleExpression): String

  /**
   * Turns describe() HTML, together with the row count, into per-column statistics; null means
   * none.
   */
  abstract fun parseDescribeCommandResult(dataFrameRowsCount: Int, describeCommandResult: String): List<ColumnDescriptionStatistics>?

  open fun composeFilterCommandOneColumn(columnVariable: String, filterExpression: SingleExpression): String =
    composeFilterCommandOneColumnCommon(columnVariable, filterExpression)

  /** e.g. "df['age'] > 30" */
  fun composeFilterCommandOneColumnCommon(columnVariable: String, filterExpression: SingleExpression): String {
    // A condition with no Python operator is refused with an IllegalArgumentException that names
    // the condition and the data type.
    val operator = filterExpression.condition.pythonOperator
                   ?: throw IllegalArgumentException("${filterExpression.condition} is not supported for ${type}")
    // The filter value goes into the command verbatim, so a string value needs its own Python
    // quotes, as in df['name'] == 'x'.
    return "$columnVariable $operator ${filterExpression.filterValue}"
  }

  /**
   * A when expression must be exhaustive, so SingleExpression is the only filter kind there is;
   * each one becomes one comparison on one column.
   */
  fun composeFilterCommand(tableVariable: String, filters: FilterExpression): String = when (filters) {
    is SingleExpression -> composeFilterCommandOneColumn(getColumnVariableExpressionForFilterCommand(tableVariable, filters), filters)
  }

  /** A pandas frame of the value of [expression]. */
  private fun frame(expression: String): String = when (pydevdId) {
    // The parentheses keep an expression such as a + b grouped before .describe() or .to_html() is
    // appended to it.
    PyDevdID.DATA_FRAME -> "($expression)"
    // __import__ brings in pandas without needing it imported in the console's namespace; list()
    // reads every row of the value before the frame is built.
    PyDevdID.DATASET -> "__import__('pandas').DataFrame(list($expression))"
  }

  /** The shape and column types of [expression]; statistics load on request. */
  fun loadDynamicTableDataFrameInfo(executor: DSTableCommandExecutor, expression: String, tableName: String): DSDataFrameInfo {
    // The frame is stored in __ds_t, then the script prints the row count and one "name<TAB>dtype"
    // line per column. For example, "3\nage\tint64\nname\tobject" gives 3 rows, columns [age,
    // name] and types [int64, object]. Null output throws IllegalStateException.
    val lines = executor.executeCommand("__ds_t = ${frame(expression)}\nprint(len(__ds_t))\n" +
                                        "for __ds_c, __ds_d in __ds_t.dtypes.items(): print(__ds_c, __ds_d, sep='\\t')")
                  ?.lines()?.filter { it.isNotEmpty() } ?: throw IllegalStateException("Python gives no table for $expression")
    // The first non-empty output line has to be the row count; toInt throws on anything else.
    val rows = lines.first().trim().toInt()
    // The first tab-separated part of each line is the column name and the last part is its dtype.
    val columns = lines.drop(1).map { it.split('\t') }
    // describe(include='all') covers non-numeric columns too; its HTML goes to
    // parseDescribeCommandResult with the row count, and null output gives null statistics.
    val statistics = DSDataStatistics {
      executor.executeCommand("print(${frame(expression)}.describe(include='all').to_html())")?.let { parseDescribeCommandResult(rows, it) }
    }
    // An empty tableName falls back to the expression as the frame's name.
    return DSDataFrameInfo(columns.map { it.first() }, columns.map { it.last() }, rows, tableName.ifEmpty { expression }, statistics)
  }

  /**
   * Only a DataFrame keeps its index in the HTML; a Dataset's frame gets a fresh range index, so
   * it is left out. Null output gives null rather than throwing.
   */
  fun loadTableData(executor: DSTableCommandExecutor, id: DataId, expression: String): DSTableRawData? =
    executor.executeCommand("print(${frame(expression)}.to_html(index=${if (pydevdId == PyDevdID.DATA_FRAME) "True" else "False"}))")?.let { parseStaticTableToTableData(id, it) }
}
