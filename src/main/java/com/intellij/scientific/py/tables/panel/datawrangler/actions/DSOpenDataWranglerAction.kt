/*
 * Action that opens the data wrangler as the right side view of a table's grid. update shows it
 * only when a registry flag is on and the context table is a dynamic DSTableWithStatistics whose
 * grid sits in a DSTableFileEditor; this check runs on the EDT. actionPerformed reuses a wrangler
 * panel found in the data context or builds a new one, then places it on the grid's right.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.actions

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridPanel
import com.intellij.database.datagrid.getOuterFileEditor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.scientific.py.tables.panel.datawrangler.DataWranglerMainPanel
import com.intellij.scientific.py.tables.panel.datawrangler.findDataWranglerMainPanel
import com.intellij.scientific.tables.editor.DSTableFileEditor
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY
import com.intellij.scientific.tables.panel.DSTableWithStatistics

class DSOpenDataWranglerAction : AnAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    val table = e.getData(DS_TABLE_DATA_KEY)
    // A missing table or data retriever counts as not dynamic.
    val isDynamicTable = table?.tableDataRetrieverFromDataSource?.isDynamicTable ?: false
    val isEnabledByRegistry = Registry.`is`("tables.datawrangler.show.internal.action")
    e.presentation.setEnabledAndVisible(
      isEnabledByRegistry && table != null && isDynamicTable && table is DSTableWithStatistics && getOuterFileEditor(table.grid) is DSTableFileEditor)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val table = e.getData(DS_TABLE_DATA_KEY) ?: return

    if (table is DSTableWithStatistics) {
      val grid = table.grid ?: return
      val dataContext = e.dataContext
      val dwPanel = getDWPanel(dataContext, grid, table)

      grid.panel.putSideView(dwPanel, GridPanel.ViewPosition.RIGHT, null)
    }
  }

  private fun getDWPanel(dataContext: DataContext, grid: DataGrid, table: DSTableWithStatistics): DataWranglerMainPanel {
    var dwPanel = findDataWranglerMainPanel(dataContext)
    if (dwPanel == null) {
      // Registered under the grid so the new panel is disposed along with it.
      dwPanel = DataWranglerMainPanel(grid, table).also { Disposer.register(grid, it) }
    }

    return dwPanel
  }
}
