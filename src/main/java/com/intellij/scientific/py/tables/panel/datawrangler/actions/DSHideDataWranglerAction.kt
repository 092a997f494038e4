/*
 * Toolbar action that closes the data wrangler by removing it from the grid's right side view. It
 * is enabled whenever a data grid is in the context, and its update runs on a background thread.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.actions

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridPanel
import com.intellij.database.datagrid.GridUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.scientific.py.tables.panel.datawrangler.DataWranglerMainPanel
import com.intellij.scientific.tables.DSTableBundle

class DSHideDataWranglerAction : AnAction(DSTableBundle.messagePointer("action.DS.DataWrangler.Hide.text"), AllIcons.General.HideToolWindow) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val grid = GridUtil.getDataGrid(e.dataContext)
    e.presentation.setEnabledAndVisible(grid != null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val grid = GridUtil.getDataGrid(e.dataContext) ?: return
    hideDataWranglerMainPanel(grid)
  }

  /**
   * Leaves the side view in place unless it is a DataWranglerMainPanel, so other right-side views
   * stay open.
   */
  private fun hideDataWranglerMainPanel(grid: DataGrid) {
    val dw = grid.panel.getSideView(GridPanel.ViewPosition.RIGHT)
    if (dw !is DataWranglerMainPanel) return
    grid.panel.removeSideView(dw)
  }
}
