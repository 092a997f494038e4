// Stand-in for the host platform's LinkLabel: a blue label with a hand cursor whose click calls its listener.
package com.intellij.ui.components.labels

import java.awt.*
import java.awt.event.*
import javax.swing.*

class LinkLabel<T>(text: String, icon: Icon?, listener: (LinkLabel<T>, T?) -> Unit) : JLabel(text, icon, LEADING) {
  init {
    foreground = Color(0x2470B3)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      // The listener gets null, not the label's link data.
      override fun mouseClicked(e: MouseEvent) = listener(this@LinkLabel, null)
    })
  }
}
