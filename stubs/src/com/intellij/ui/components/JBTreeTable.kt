// Stand-in for the host platform's JBTreeTable: a tree beside a table of the visible rows' values.
package com.intellij.ui.components

import com.intellij.ui.treeStructure.treetable.TreeTableModel
import java.awt.*
import javax.swing.*
import javax.swing.event.*
import javax.swing.table.*

class JBTreeTable(private val model: TreeTableModel) : JPanel(null) {
  val tree = JTree(model).apply { isRootVisible = false; showsRootHandles = true; rowHeight = ROW_HEIGHT }
  private val tableModel = object : AbstractTableModel() {
    override fun getRowCount() = tree.rowCount
    override fun getColumnCount() = model.getColumnCount() - 1
    override fun getColumnClass(column: Int) = model.getColumnClass(column + 1)
    override fun getValueAt(row: Int, column: Int) = model.getValueAt(tree.getPathForRow(row)?.lastPathComponent, column + 1)
  }
  private val table = JTable(tableModel).apply { rowHeight = ROW_HEIGHT; tableHeader = null; setShowGrid(false) }
  var columnProportion = 0.5f

  init {
    add(tree)
    add(table)
    tree.addTreeExpansionListener(object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent?) = changed()
      override fun treeCollapsed(event: TreeExpansionEvent?) = changed()
    })
  }

  private fun changed() {
    tableModel.fireTableDataChanged()
    revalidate()
    repaint()
  }

  fun setDefaultRenderer(columnClass: Class<*>, renderer: TableCellRenderer) = table.setDefaultRenderer(columnClass, renderer)

  override fun getPreferredSize() =
    Dimension(tree.preferredSize.width + table.preferredSize.width + insets.left + insets.right, tree.rowCount * ROW_HEIGHT + insets.top + insets.bottom)

  // This stub splits the width by columnProportion, with no divider to drag; IntelliJ's
  // JBTreeTable puts the tree and table in a splitter that the user can drag.
  override fun doLayout() {
    val width = width - insets.left - insets.right
    val treeWidth = (width * columnProportion).toInt()
    tree.setBounds(insets.left, insets.top, treeWidth, height - insets.top - insets.bottom)
    table.setBounds(insets.left + treeWidth, insets.top, width - treeWidth, height - insets.top - insets.bottom)
  }

  private companion object {
    const val ROW_HEIGHT = 22
  }
}
