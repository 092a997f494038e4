package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.DSTableBundle

// dialog for adding a new summary in Data Wrangler
@Suppress("DialogTitleCapitalization")
class NewSummaryDialog(settings: DSSummaryCreationSettings, dataWrangler: DataWranglerMainPanel) :
  AbstractSummaryDialog(settings, dataWrangler) {

  init {
    title = DSTableBundle.message("ds.DataWrangler.summary.new.summary.title")
    componentWithTree.replaceWithOneTreeSummaryAndRepaint(settings)
    // init() builds the dialog, so the title and tree content are set first.
    init()
  }

  override fun doOKAction() {
    // The base OK handling runs first, and only then is the summary added and saved.
    super.doOKAction()

    dataWrangler.addNewSummary(settings)
    // the settings file is saved only once the user confirms this summary
    settings.saveSettingsFileInScriptsDir()
  }
}
