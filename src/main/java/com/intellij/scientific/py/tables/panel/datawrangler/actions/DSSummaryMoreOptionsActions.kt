/*
 * Builds the data wrangler summary panel's "more options" popup menu. Its children are rebuilt
 * each time it opens, from the main panel found in the event's data context. The edit and delete
 * submenus list only non-default summaries, the choose group toggles the visibility of every
 * summary, and the last action opens the summary scripts folder. Deleting removes the summary from
 * the panel at once, then later removes its script file in a write action on the UI thread.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.scientific.py.tables.panel.datawrangler.DataWranglerMainPanel
import com.intellij.scientific.py.tables.panel.datawrangler.EditSummaryDialog
import com.intellij.scientific.py.tables.panel.datawrangler.SummaryScripts
import com.intellij.scientific.py.tables.panel.datawrangler.findDataWranglerMainPanel
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.toArray
import com.jetbrains.python.PythonFileType

class DSSummaryMoreOptionsActions : ActionGroup(DSTableBundle.message("action.DS.DataWrangler.Summary.Panel.More.Options.text"), true) {

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // Without an event or a main panel in its data context, the menu is empty rather than failing.
    val dwPanel = findDataWranglerMainPanel(e?.dataContext ?: return emptyArray()) ?: return emptyArray()
    return arrayOf(DSEditSummaryGroup(dwPanel),
                   DSDeleteSummaryGroup(dwPanel),
                   DSChooseSummaryGroup(dwPanel),
                   DSGoToSummaryScriptsDirectory())
  }

  class DSEditSummaryGroup(val dwPanel: DataWranglerMainPanel) : ActionGroup(DSTableBundle.message("ds.DataWrangler.summary.edit.title"), true) {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      // Rebuilt on every opening, so summaries added or removed since the last one are listed
      // correctly.
      return dwPanel.getNonDefaultSummaryNames().map { summaryName ->
        object : AnAction(summaryName) {
          override fun actionPerformed(e: AnActionEvent) {
            // If no settings exist for the name any more, for example because it was deleted after
            // the menu was built, the click does nothing.
            val settingsToEdit = dwPanel.getSummarySettings(summaryName) ?: return
            EditSummaryDialog(summaryName, settingsToEdit, dwPanel).show()
          }
        }
      }.toArray(EMPTY_ARRAY)
    }
  }


  class DSDeleteSummaryGroup(val dwPanel: DataWranglerMainPanel) : ActionGroup(DSTableBundle.message("ds.DataWrangler.summary.delete.text"), true) {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      return dwPanel.getNonDefaultSummaryNames().map { summaryName ->
        object : AnAction(summaryName) {
          override fun actionPerformed(e: AnActionEvent) {
            dwPanel.deleteSummary(summaryName)

            // Runs after the panel deletion has finished; the file removal itself is deferred, so
            // the panel is updated first.
            deleteSettingsFileInScriptsDir(summaryName)
          }
        }
      }.toArray(EMPTY_ARRAY)
    }

    /**
     * Looks for a file named after the summary plus the Python default extension: a summary
     * "stats" maps to "stats.py". A missing scripts directory or file leaves the disk untouched.
     */
    fun deleteSettingsFileInScriptsDir(summaryName: String) {
      val pathToDir = SummaryScripts.getSummaryScriptDirectory() ?: return
      // Changing the virtual file system needs a write action, which runs on the UI thread, hence
      // invokeLater wrapping runWriteAction.
      ApplicationManager.getApplication().invokeLater {
        ApplicationManager.getApplication().runWriteAction {
          // Refreshing first lets the lookup see files created outside the IDE.
          LocalFileSystem.getInstance().refreshAndFindFileByNioFile(pathToDir)?.let {
            it.findChild(summaryName + "." + PythonFileType.INSTANCE.defaultExtension)?.delete(this@DSDeleteSummaryGroup)
          }
        }
      }
    }
  }

  /**
   * Not a popup, so the separator title and toggles appear inline in the parent menu.
   */
  class DSChooseSummaryGroup(private val dwPanel: DataWranglerMainPanel) : ActionGroup(DSTableBundle.message("ds.DataWrangler.summary.select.show.text"), false) {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      val selectSummaryActions = dwPanel.getSummaryNames().map { summaryName ->
        SelectedSummaryActions(summaryName, dwPanel)
      }
      return JBIterable
        .of(Separator.create(DSTableBundle.message("ds.DataWrangler.summary.select.show.text")))
        .append(selectSummaryActions).toArray(EMPTY_ARRAY)
    }

    class SelectedSummaryActions(private val summaryName: String,
                                 private val dwPanel: DataWranglerMainPanel) : ToggleAction(summaryName) {
      /**
       * Visibility is read from the panel on a background thread during menu updates.
       */
      override fun getActionUpdateThread() = ActionUpdateThread.BGT

      override fun isSelected(e: AnActionEvent): Boolean {
        // Compared with true so that a null result, if returned, counts as not selected.
        return dwPanel.isSummaryVisible(summaryName) == true
      }

      override fun setSelected(e: AnActionEvent, state: Boolean) {
        dwPanel.setSummaryVisibleAndRepaint(summaryName, state)
      }
    }
  }

  class DSGoToSummaryScriptsDirectory : AnAction({ DSTableBundle.message("ds.DataWrangler.summary.go.to.dir.title") }, AllIcons.Nodes.Folder) {
    override fun actionPerformed(e: AnActionEvent) {
      val project = e.project ?: return
      val scriptsDir = SummaryScripts.getSummaryScriptDirectory()?.toFile() ?: return
      // The file system refresh runs off the UI thread, and navigation is handed back to it with
      // invokeLater.
      ApplicationManager.getApplication().executeOnPooledThread {
        val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(scriptsDir) ?: return@executeOnPooledThread
        ApplicationManager.getApplication().invokeLater {
          PsiNavigationSupport.getInstance().createNavigatable(project, virtualFile, -1).navigate(true);
        }
      }
    }
  }
}
