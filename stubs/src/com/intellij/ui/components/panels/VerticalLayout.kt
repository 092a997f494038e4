// Stand-in for the host platform's VerticalLayout: components stacked top to bottom at full width, `gap` apart.
package com.intellij.ui.components.panels

import java.awt.*

class VerticalLayout(private val gap: Int) : LayoutManager {
  // Names are ignored, so all stack from the top, unlike the platform's TOP, CENTER and BOTTOM
  // groups.
  override fun addLayoutComponent(name: String?, comp: Component?) {}
  override fun removeLayoutComponent(comp: Component?) {}
  override fun minimumLayoutSize(parent: Container) = preferredLayoutSize(parent)

  override fun preferredLayoutSize(parent: Container): Dimension {
    val shown = parent.components.filter { it.isVisible }
    val insets = parent.insets
    return Dimension((shown.maxOfOrNull { it.preferredSize.width } ?: 0) + insets.left + insets.right,
                     shown.sumOf { it.preferredSize.height } + gap * maxOf(shown.size - 1, 0) + insets.top + insets.bottom)
  }

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    var y = insets.top
    for (c in parent.components.filter { it.isVisible }) {
      c.setBounds(insets.left, y, parent.width - insets.left - insets.right, c.preferredSize.height)
      y += c.preferredSize.height + gap
    }
  }
}
