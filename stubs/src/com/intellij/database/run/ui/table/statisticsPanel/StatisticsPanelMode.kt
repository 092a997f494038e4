// Stand-in for the host data grid's statistics header: under each column name no (OFF) or all (DETAILED) lines of
// statistics.
package com.intellij.database.run.ui.table.statisticsPanel

import java.awt.Dimension
import javax.swing.JLabel
import javax.swing.table.JTableHeader
import javax.swing.table.TableCellRenderer
import javax.swing.table.TableColumnModel

enum class StatisticsPanelMode { OFF, DETAILED }

open class StatisticsTableHeader(columnModel: TableColumnModel) : JTableHeader(columnModel) {
  var statisticsPanelMode: StatisticsPanelMode = StatisticsPanelMode.OFF
    set(value) { field = value; resizeAndRepaint() }

  /** The statistics lines of a model column. */
  open fun statisticsLines(column: Int): List<String> = emptyList()

  /** As tall as the tallest column's header. */
  override fun getPreferredSize(): Dimension = super.getPreferredSize().apply {
    for (i in 0 until columnModel.columnCount) {
      height = maxOf(height, defaultRenderer.getTableCellRendererComponent(table, columnModel.getColumn(i).headerValue, false, false, -1, i).preferredSize.height)
    }
  }

  init {
    val plain = defaultRenderer
    defaultRenderer = TableCellRenderer { table, value, selected, focused, row, column ->
      plain.getTableCellRendererComponent(table, value, selected, focused, row, column).also { label ->
        val lines = when (statisticsPanelMode) {
          StatisticsPanelMode.OFF -> emptyList()
          StatisticsPanelMode.DETAILED -> statisticsLines(table.convertColumnIndexToModel(column))
        }
        if (label is JLabel && lines.isNotEmpty()) label.text = "<html><b>$value</b><br>${lines.joinToString("<br>")}</html>"
      }
    }
  }
}
