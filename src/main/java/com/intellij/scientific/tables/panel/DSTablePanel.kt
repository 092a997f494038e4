/*
 * Holds the data key under which a table offers itself to actions, a column-name lookup that gives
 * an empty list for null info, and a style that makes a button bold and default-capable.
 */
package com.intellij.scientific.tables.panel

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.scientific.tables.api.DSDataFrameInfo
import java.awt.Font
import javax.swing.JButton

/** The table that a data context is built from. */
@JvmField
val DS_TABLE_DATA_KEY: DataKey<DSTableWithStatistics> = DataKey.create("DS_TABLE_DATA_KEY")

fun getAllColumnNames(info: DSDataFrameInfo?): List<String> = info?.columnNames.orEmpty()

/** Marks the button as the panel's main one. */
fun JButton.defaultStyle() {
  isDefaultCapable = true
  font = font.deriveFont(Font.BOLD)
}
