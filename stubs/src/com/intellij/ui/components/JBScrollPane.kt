// Stand-in for the host platform's JBScrollPane: a JScrollPane.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

open class JBScrollPane : JScrollPane {
  constructor(view: Component, vsbPolicy: Int, hsbPolicy: Int) : super(view, vsbPolicy, hsbPolicy)
  constructor(vsbPolicy: Int, hsbPolicy: Int) : super(vsbPolicy, hsbPolicy)

  init { setupCorners() }

  /**
   * This is empty here; the platform's JBScrollPane sets up its corner components.
   */
  protected open fun setupCorners() {}
}
