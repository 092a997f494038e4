// Stand-in for the host platform's ColoredTableCellRenderer and SimpleTextAttributes: a table cell label whose text
// is appended in parts by customizeCellRenderer; grey attributes paint it grey.
package com.intellij.ui

import java.awt.*
import javax.swing.*
import javax.swing.table.*

class SimpleTextAttributes(val fgColor: Color?) {
  companion object {
    @JvmField
    val GRAYED_ATTRIBUTES = SimpleTextAttributes(Color.GRAY)

    @JvmField
    val SIMPLE_CELL_ATTRIBUTES = SimpleTextAttributes(null)
  }
}

abstract class ColoredTableCellRenderer : DefaultTableCellRenderer() {
  protected abstract fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int)

  override fun getTableCellRendererComponent(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    foreground = null
    super.getTableCellRendererComponent(table, null, selected, hasFocus, row, column)
    text = ""
    customizeCellRenderer(table, value, selected, hasFocus, row, column)
    return this
  }

  /**
   * Each fragment's colour recolours the whole label, unlike the platform, which paints each
   * fragment with its own attributes.
   */
  fun append(fragment: String, attributes: SimpleTextAttributes) {
    text += fragment
    attributes.fgColor?.let { foreground = it }
  }

  fun setTextAlign(align: Int) { horizontalAlignment = align }
}
