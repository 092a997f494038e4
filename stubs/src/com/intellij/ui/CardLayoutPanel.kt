// Stand-in for the host platform's CardLayoutPanel: select(key) shows the card for the key, creating it from
// prepare(key) and create(ui) on first use and keeping it afterwards.
package com.intellij.ui

import java.awt.CardLayout
import javax.swing.JComponent
import javax.swing.JPanel

abstract class CardLayoutPanel<K, UI, V : JComponent> : JPanel(CardLayout()) {
  private val cards = HashMap<K, V>()

  protected abstract fun prepare(key: K): UI
  protected abstract fun create(ui: UI): V

  /**
   * The requestFocus argument is ignored, so focus is never requested.
   */
  fun select(key: K, requestFocus: Boolean) {
    cards.getOrPut(key) { create(prepare(key)).also { add(it, key.toString()) } }
    (layout as CardLayout).show(this, key.toString())
  }
}
