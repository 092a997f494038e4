/*
 * Dialog for editing an existing summary: it shows only that summary in its tree, and on OK it
 * replaces the old entry with the edited settings and saves them to a file.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.scientific.tables.DSTableBundle

class EditSummaryDialog(private val oldName: String,settings: DSSummaryCreationSettings,
                        dataWrangler: DataWranglerMainPanel) : AbstractSummaryDialog(settings, dataWrangler) {

  init {
    title = DSTableBundle.message("ds.DataWrangler.summary.edit.title")
    componentWithTree.replaceWithOneTreeSummaryAndRepaint(settings)
    // Called after the title and tree are set, so the dialog is built with them.
    init()
  }

  override fun doOKAction() {
    super.doOKAction()
    // Deleting before adding leaves exactly one entry, whether or not the name changed.
    dataWrangler.deleteSummary(oldName)
    dataWrangler.addNewSummary(settings)
    settings.saveSettingsFileInScriptsDir()
  }

  override fun validateName(summaryName: String): ValidationInfo? {
    if(summaryName.isEmpty()) return ValidationInfo(
      DSTableBundle.message("ds.DataWrangler.summary.new.summary.name.empty"))
    // Keeping the old name passes; any other name that already exists is rejected.
    if (summaryName != oldName && dataWrangler.getSummaryNames().contains(summaryName)){
      return ValidationInfo(
        DSTableBundle.message("ds.DataWrangler.summary.new.summary.name.duplication"))
    }
    return null
  }
}
