// Stand-in for the host platform's IdeBorderFactory and SideBorder: a one-pixel line on the given sides.
package com.intellij.ui

import javax.swing.BorderFactory
import javax.swing.border.Border

object SideBorder {
  const val BOTTOM = 4
}

object IdeBorderFactory {
  /**
   * Only the bottom side is drawn, whatever other side bits are set.
   */
  @JvmStatic
  fun createBorder(sides: Int): Border = BorderFactory.createMatteBorder(0, 0, (sides and SideBorder.BOTTOM) / 4, 0, JBColor.GRAY)
}
