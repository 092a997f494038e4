// Stand-in for the host platform's TabInfo: a tab's component and title.
package com.intellij.ui.tabs

import javax.swing.JComponent

class TabInfo(val component: JComponent) {
  private var title = ""
  val text: String get() = title

  fun setText(text: String): TabInfo = apply { title = text }
}
