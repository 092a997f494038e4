// Stand-in for the host platform's Registry: the keys and defaults of <registryKey> in plugin.xml; a system
// property of the key's name (-Dkey=value) overrides the default.
package com.intellij.openapi.util.registry

import com.intellij.openapi.application.ApplicationManager

object Registry {
  fun `is`(key: String): Boolean = (System.getProperty(key) ?: ApplicationManager.getApplication().pluginElements("registryKey")
    .first { it.getAttribute("key") == key }.getAttribute("defaultValue")).toBoolean()
}
