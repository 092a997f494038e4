package com.intellij.scientific.tables.panel

import com.intellij.scientific.tables.api.DSDataFrameInfo
import java.awt.Font
import javax.swing.JButton

/** Styles the button as the panel's main (default) button. */
fun JButton.defaultStyle() {
  font = font.deriveFont(Font.BOLD)
}

/** The frame's column names in order; none without frame info. */
fun getAllColumnNames(dataFrameInfo: DSDataFrameInfo?): List<String> = dataFrameInfo?.columnNames ?: emptyList()
