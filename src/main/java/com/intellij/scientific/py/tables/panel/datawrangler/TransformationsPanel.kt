/*
 * Wraps a TransformationsMultiPanel and opens it on its all-steps card.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.panel.DSTableWithStatistics

class TransformationsPanel(table: DSTableWithStatistics) {

  val component = TransformationsMultiPanel(table)

  init {
    component.navigateToAllStepsCard()
  }

}
