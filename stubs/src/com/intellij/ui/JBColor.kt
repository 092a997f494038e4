// Stand-in for the host platform's JBColor: named colours of the (light) theme.
package com.intellij.ui

import java.awt.Color

object JBColor {
  @JvmField
  val GRAY: Color = Color.GRAY

  @JvmField
  val BLACK: Color = Color.BLACK
}
