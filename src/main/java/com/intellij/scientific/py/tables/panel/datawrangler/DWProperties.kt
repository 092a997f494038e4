/*
 * Shared gap constants for the data wrangler: a standard width and none.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

object DWProperties {
  const val GAP_WIDTH = 10
  const val GAP_EMPTY = 0
}
