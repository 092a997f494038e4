// Stand-in for the host platform's SimpleListCellRenderer: a list cell label that customize() fills in.
package com.intellij.ui

import java.awt.*
import javax.swing.*

abstract class SimpleListCellRenderer<T> : ListCellRenderer<T> {
  private val label = DefaultListCellRenderer()
  var text: String?
    get() = label.text
    set(value) { label.text = value }

  abstract fun customize(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean)

  override fun getListCellRendererComponent(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
    label.getListCellRendererComponent(list, null, index, selected, hasFocus)
    customize(list, value, index, selected, hasFocus)
    return label
  }
}
