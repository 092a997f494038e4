// Stand-in for the host platform's BorderLayoutPanel: a JPanel with a BorderLayout.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

open class BorderLayoutPanel : JPanel(BorderLayout()) {
  fun addToCenter(component: Component) = apply { add(component, BorderLayout.CENTER) }
}
