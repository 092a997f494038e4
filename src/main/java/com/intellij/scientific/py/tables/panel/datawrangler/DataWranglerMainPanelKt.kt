@file:JvmName("DataWranglerMainPanelKt")

package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.database.DatabaseDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Key

/**
 * Exposed as a static field so Java callers can read it directly.
 */
@JvmField
val DATA_WRANGLER_GRID_KEY = Key.create<DataWranglerMainPanel>("DATA_WRANGLER_GRID_KEY")

/**
 * Null when the context carries no grid or no panel has registered on that grid.
 */
fun findDataWranglerMainPanel(context: DataContext): DataWranglerMainPanel? {
  val grid = context.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return null
  return DATA_WRANGLER_GRID_KEY.get(grid)
}
