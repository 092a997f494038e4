// Stand-in for the host's ExtensionsService: per-plug-in resource directories under the extensions root, which the
// system property `extensions.root` sets (default ~/.ds-plugin/extensions).
package com.intellij.database.extensions

import com.intellij.openapi.extensions.PluginId
import java.nio.file.Files
import java.nio.file.Path

class ExtensionsService private constructor() {
  fun extensionsRootTypeFindResourceDirectory(pluginId: PluginId, path: String, create: Boolean): Path {
    val root = System.getProperty("extensions.root") ?: "${System.getProperty("user.home")}/.ds-plugin/extensions"
    val dir = Path.of(root, pluginId.idString, path)
    // The create flag is ignored in this stub and the directory is always made, whereas the
    // platform creates it only when create is true.
    return Files.createDirectories(dir)
  }

  companion object {
    private val instance = ExtensionsService()

    @JvmStatic
    fun getInstance(): ExtensionsService = instance
  }
}
