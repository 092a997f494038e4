// Stand-in for the host platform's OnePixelSplitter: two components one above the other, split by a one-pixel
// divider, the first given `proportion` of the height (the project only splits vertically).
package com.intellij.ui

import java.awt.*
import javax.swing.*

class OnePixelSplitter(vertical: Boolean, private val proportion: Float) : JPanel(null) {
  // The divider cannot be dragged, so the proportion stays as it was constructed.
  val divider = JPanel()
  var firstComponent: Component? = null
    set(value) { field?.let { remove(it) }; field = value?.also { add(it) } }
  var secondComponent: Component? = null
    set(value) { field?.let { remove(it) }; field = value?.also { add(it) } }

  init { add(divider) }

  override fun getPreferredSize(): Dimension {
    val a = firstComponent?.preferredSize ?: Dimension()
    val b = secondComponent?.preferredSize ?: Dimension()
    return Dimension(maxOf(a.width, b.width), a.height + b.height + 1)
  }

  override fun doLayout() {
    val first = (height * proportion).toInt()
    firstComponent?.setBounds(0, 0, width, first)
    divider.setBounds(0, first, width, 1)
    secondComponent?.setBounds(0, first + 1, width, height - first - 1)
  }
}
