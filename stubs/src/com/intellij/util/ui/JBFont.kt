// Stand-in for the host platform's JBFont and JBDimension: a heading font with a bold variant; a Dimension.
package com.intellij.util.ui

import java.awt.Dimension
import java.awt.Font

class JBFont private constructor(font: Font) : Font(font) {
  fun asBold() = JBFont(deriveFont(BOLD))

  companion object {
    fun h4() = JBFont(Font(DIALOG, PLAIN, 14))
  }
}

/**
 * The size is not scaled, unlike the platform's JBDimension, which applies the UI scale factor.
 */
class JBDimension(width: Int, height: Int) : Dimension(width, height)
