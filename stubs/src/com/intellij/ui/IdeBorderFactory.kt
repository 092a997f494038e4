// Stand-in for the host platform's IdeBorderFactory and SideBorder: a one-pixel line on the given sides.
package com.intellij.ui

import javax.swing.BorderFactory
import javax.swing.border.Border

object SideBorder {
  const val TOP = 1
  const val LEFT = 2
  const val BOTTOM = 4
  const val RIGHT = 8
}

object IdeBorderFactory {
  @JvmStatic
  fun createBorder(sides: Int): Border = BorderFactory.createMatteBorder(
    sides and SideBorder.TOP, (sides and SideBorder.LEFT) / 2, (sides and SideBorder.BOTTOM) / 4, (sides and SideBorder.RIGHT) / 8, JBColor.GRAY)
}
