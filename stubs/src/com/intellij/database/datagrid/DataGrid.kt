// Stand-in for the host's data grid: a JTable of text cells in a panel with side views. A header click changes the
// sort keys and tells the owner, who loads the rows in that order.
package com.intellij.database.datagrid

import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.database.DatabaseDataKeys
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.RowSorter
import javax.swing.SwingUtilities
import javax.swing.event.RowSorterEvent
import javax.swing.table.AbstractTableModel
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter

data class GridColumn(val name: String)

class GridRequestSource(place: DataGridRequestPlace)

interface RemovableView {
  val viewComponent: JComponent
  fun onRemoved()
}

class GridPanel(center: JComponent) : JPanel(BorderLayout()) {
  enum class ViewPosition(val constraint: String) { RIGHT(BorderLayout.EAST) }

  private val sideViews = mutableMapOf<ViewPosition, RemovableView>()

  init { add(center) }

  fun putSideView(view: RemovableView, position: ViewPosition, parentDisposable: Disposable?) {
    sideViews.remove(position)?.let { removeSideView(it) }
    sideViews[position] = view
    add(view.viewComponent, position.constraint)
    revalidate(); repaint()
  }

  fun getSideView(position: ViewPosition): RemovableView? = sideViews[position]

  fun removeSideView(view: RemovableView) {
    sideViews.values.remove(view)
    remove(view.viewComponent)
    view.onRemoved()
    revalidate(); repaint()
  }
}

class DataGrid(val project: Project) : UserDataHolderBase(), Disposable {
  private var columns: List<String> = emptyList()
  private var rows: List<List<String>> = emptyList()
  val model = object : AbstractTableModel() {
    override fun getRowCount() = rows.size
    override fun getColumnCount() = columns.size
    override fun getColumnName(column: Int) = columns[column]
    override fun getValueAt(row: Int, column: Int): Any? = rows[row].getOrNull(column)
  }
  private var settingData = false
  /** Keeps the sort keys; sorts nothing. */
  private val sorter = object : TableRowSorter<TableModel>(model) {
    override fun sort() {}
  }
  /**
   * Because the sorter's sort does nothing, view rows stay in model order after a header click,
   * unlike a plain Swing TableRowSorter, which reorders them; here the owner must reload the rows
   * already sorted.
   */
  val table = JTable(model).apply { rowSorter = sorter }
  val panel = GridPanel(JScrollPane(table))
  var onSortChanged: Runnable? = null
  val sortKeys: List<RowSorter.SortKey> get() = sorter.sortKeys

  init {
    sorter.addRowSorterListener { if (it.type == RowSorterEvent.Type.SORT_ORDER_CHANGED && !settingData) onSortChanged?.run() }
  }

  /** Shows these columns and rows; the first [unsortableColumns] columns can't be sorted. */
  fun setData(columns: List<String>, rows: List<List<String>>, unsortableColumns: Int) {
    settingData = true
    try {
      val newColumns = columns != this.columns
      this.columns = columns
      this.rows = rows
      if (newColumns) model.fireTableStructureChanged() else model.fireTableDataChanged()
      for (i in columns.indices) sorter.setSortable(i, i >= unsortableColumns)
    }
    finally { settingData = false }
    // The grid's panel, side views included, is laid out and painted again.
    panel.revalidate()
    panel.repaint()
  }

  override fun dispose() {}
}

object GridUtil {
  @JvmStatic
  fun getDataGrid(context: DataContext): DataGrid? = context.getData(DatabaseDataKeys.DATA_GRID_KEY)
}

/** The open file editor whose component holds this grid. */
fun getOuterFileEditor(grid: DataGrid?): FileEditor? =
  grid?.let { g -> FileEditorManager.getInstance(g.project).openEditors.firstOrNull { SwingUtilities.isDescendingFrom(g.panel, it.getComponent()) } }
