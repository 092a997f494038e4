/*
 * Action that opens a NewSummaryDialog with default DSSummaryCreationSettings for the data
 * wrangler panel found in the data context, doing nothing when there is none.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.scientific.py.tables.panel.datawrangler.DSSummaryCreationSettings
import com.intellij.scientific.py.tables.panel.datawrangler.NewSummaryDialog
import com.intellij.scientific.py.tables.panel.datawrangler.findDataWranglerMainPanel
import com.intellij.scientific.tables.DSTableBundle

class DSSummaryCreationAction : AnAction(DSTableBundle.messagePointer("ds.DataWrangler.summary.new.text"), AllIcons.General.Add){
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val dwPanel = findDataWranglerMainPanel(dataContext) ?: return
    // Each invocation starts from a fresh settings object.
    NewSummaryDialog(DSSummaryCreationSettings(), dwPanel).show()
  }
}
