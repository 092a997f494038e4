/*
 * Finds the data resource directory in the Custom Summary plugin's extension root, where the
 * custom summary scripts are read from. It returns null when the lookup throws an IOException.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.database.extensions.ExtensionsService
import com.intellij.openapi.extensions.PluginId

import java.io.IOException
import java.nio.file.Path

internal class SummaryScripts {

  companion object {
    private const val SUMMARY_SCRIPT_DIR = "data"

    fun getSummaryScriptDirectory(): Path? = try {
      val id = PluginId.getId("Custom Summary")
      ExtensionsService.getInstance().extensionsRootTypeFindResourceDirectory(id,
                                                                              SUMMARY_SCRIPT_DIR, true)
    } catch (e: IOException) {
      null
    }
  }
}
