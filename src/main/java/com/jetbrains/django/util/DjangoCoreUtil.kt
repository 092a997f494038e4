/*
 * Finds the Django settings module by reading manage.py in each content root, taking the first
 * root that yields a settings file or folder.
 */
package com.jetbrains.django.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile

object DjangoCoreUtil {
  private val SETTINGS_MODULE = Regex("""["']DJANGO_SETTINGS_MODULE["']\s*,\s*["']([\w.]+)["']""")

  /**
   * The settings module that manage.py in a content root names in DJANGO_SETTINGS_MODULE, under that root: its .py
   * file, or its package directory.
   */
  @JvmStatic
  fun getSettingsFile(module: Module): VirtualFile? = ModuleRootManager.getInstance(module).contentRoots.firstNotNullOfOrNull { root ->
    val manage = root.findChild("manage.py")?.takeIf { !it.isDirectory } ?: return@firstNotNullOfOrNull null
    // The name and value must both be quoted and separated by a comma, as in a setdefault call.
    // For example, "mysite.settings" becomes mysite/settings, which is tried as mysite/settings.py
    // and then as a package folder.
    val path = SETTINGS_MODULE.find(manage.contentsToByteArray().toString(Charsets.UTF_8))?.groupValues?.get(1)?.replace('.', '/')
    path?.let { root.findFileByRelativePath("$it.py") ?: root.findFileByRelativePath(it)?.takeIf { dir -> dir.isDirectory } }
  }
}
