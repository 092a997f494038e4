// Stand-in for the host platform's DialogPanel (the UI DSL's panel with its apply and validation callbacks),
// ComboBox and OnePixelDivider.
package com.intellij.openapi.ui

import java.awt.*
import javax.swing.*

class DialogPanel : JPanel(GridBagLayout()) {
  val applyCallbacks = mutableListOf<() -> Unit>()
  val validations = mutableListOf<() -> ValidationInfo?>()

  fun apply() = applyCallbacks.forEach { it() }
  fun validateAll(): List<ValidationInfo> = validations.mapNotNull { it() }
}

class ComboBox<E> : JComboBox<E>() {
  @Suppress("UNCHECKED_CAST")
  var item: E
    get() = selectedItem as E
    set(value) { selectedItem = value }
}

object OnePixelDivider {
  val BACKGROUND: Color = Color(0xD1D1D1)
}
