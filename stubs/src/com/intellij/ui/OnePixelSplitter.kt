// Stand-in for the host platform's OnePixelSplitter: two components split by a one-pixel divider, the first given
// `proportion` of the height (vertical) or width.
package com.intellij.ui

import java.awt.*
import javax.swing.*

class OnePixelSplitter(private val vertical: Boolean, private val proportion: Float) : JPanel(null) {
  val divider = JPanel()
  var firstComponent: Component? = null
    set(value) { field?.let { remove(it) }; field = value?.also { add(it) } }
  var secondComponent: Component? = null
    set(value) { field?.let { remove(it) }; field = value?.also { add(it) } }

  init { add(divider) }

  override fun getPreferredSize(): Dimension {
    val a = firstComponent?.preferredSize ?: Dimension()
    val b = secondComponent?.preferredSize ?: Dimension()
    return if (vertical) Dimension(maxOf(a.width, b.width), a.height + b.height + 1) else Dimension(a.width + b.width + 1, maxOf(a.height, b.height))
  }

  override fun doLayout() {
    val size = if (vertical) height else width
    val first = (size * proportion).toInt()
    fun place(c: Component?, from: Int, length: Int) = if (vertical) c?.setBounds(0, from, width, length) else c?.setBounds(from, 0, length, height)
    place(firstComponent, 0, first)
    place(divider, first, 1)
    place(secondComponent, first + 1, size - first - 1)
  }
}
