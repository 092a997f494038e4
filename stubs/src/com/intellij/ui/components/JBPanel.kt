// Stand-in for the host platform's JBPanel: a JPanel that lays itself out again when its children change.
package com.intellij.ui.components

import java.awt.*
import javax.swing.*

@Suppress("unused")
open class JBPanel<T : JBPanel<T>>(layout: LayoutManager = FlowLayout()) : JPanel(layout) {
  override fun addImpl(comp: Component, constraints: Any?, index: Int) {
    super.addImpl(comp, constraints, index)
    revalidate()
    repaint()
  }
}
