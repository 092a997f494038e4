/*
 * Lists the choices of the new-step drop-down, each with its localized label, starting with the
 * choose-operation menu.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.util.NlsContexts
import com.intellij.scientific.tables.DSTableBundle

enum class Operations(@NlsContexts.Checkbox val operationNameToDisplay: String) {
  CHOOSE_OPERATION(DSTableBundle.message("ds.DataWrangler.newStepPanel.chooseTransformation")),
  FILTER(DSTableBundle.message("ds.DataWrangler.operation.filter"))
}
