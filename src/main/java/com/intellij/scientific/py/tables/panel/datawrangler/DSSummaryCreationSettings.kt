/*
 * Holds the observable name and Python code of a summary being created, with a default example
 * that counts missing values per column. saveSettingsFileInScriptsDir writes the code to a Python
 * file named after the summary in the summary scripts directory.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.PythonFileType

class DSSummaryCreationSettings {
  val nameProperty: ObservableMutableProperty<String> = AtomicProperty("MissingValueExample")
  /**
   * The default defines summarize for one column and summarize_total over all columns; trimIndent
   * removes the shared leading indentation of the literal.
   */
  val codeForSummarizeProperty: ObservableMutableProperty<String> = AtomicProperty("""
      def summarize(df, column_name):
          missing_count = sum(df[column_name].isna())
          return missing_count if missing_count > 0 else None
      
      def summarize_total(df):
          return sum(summarize(df, name) for name in df.columns if summarize(df, name) is not None)""".trimIndent()
  )

  fun saveSettingsFileInScriptsDir() {
    // Nothing is saved when no scripts directory is available.
    val pathToDir = SummaryScripts.getSummaryScriptDirectory() ?: return
    // VFS file creation and writes need a write action; the refresh lets a directory created
    // outside the IDE be found.
    ApplicationManager.getApplication().runWriteAction(Computable<VirtualFile?> {
      LocalFileSystem.getInstance().refreshAndFindFileByNioFile(pathToDir)?.let { dir ->
        val summaryScript = dir.findChild("${nameProperty.get()}.${PythonFileType.INSTANCE.defaultExtension}") ?: dir.createChildData(this,
                                                "${nameProperty.get()}.${PythonFileType.INSTANCE.defaultExtension}")
        VfsUtil.saveText(summaryScript, codeForSummarizeProperty.get())
        summaryScript
      }
    })
  }
}
