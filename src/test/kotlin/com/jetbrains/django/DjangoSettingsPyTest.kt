/*
 * Tests DjangoSettingsPy on a settings module in a temp project: write lays out Python files under
 * dir, and module opens the project and sets up the Django facet over site/settings.py. The
 * readers are checked across star imports, + and +=, a settings package chosen by manage.py, an
 * import cycle and an edited imported file. insertAppToInstalledApps is checked on the text it
 * writes, the line of the editor it opens and the notification it shows when it can't edit.
 */
package com.jetbrains.django

import com.intellij.notification.shownNotifications
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.jetbrains.django.codeInsight.DjangoSettingsPy
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.facet.DjangoFacetConfiguration
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.python.psi.resolve.PyResolveContext
import openProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DjangoSettingsPyTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Creates parent folders, strips the common indent and always ends the text with a newline,
   * which is why expected file texts end in "\n".
   */
  private fun write(path: String, text: String) = dir.resolve(path).also { Files.createDirectories(it.parent) }.let { Files.writeString(it, text.trimIndent() + "\n") }
  private fun read(path: String) = Files.readString(dir.resolve(path))

  /** A project over dir whose module's facet names site/settings.py, as Main sets it up with --settings. */
  private fun module(): Module = ModuleManager.getInstance(openProject(dir)).modules.single()
    .also { DjangoFacet.setUp(it, DjangoFacetConfiguration(dir.toString(), "site/settings.py")) }

  @Test
  fun `values across a from-import, + and +=`() {
    write("site/base.py", """
      INSTALLED_APPS = ['django.contrib.admin', 'blog.apps.BlogConfig']
      MIDDLEWARE = ['a.M']
      MEDIA_URL = '/media/'
      ROOT_URLCONF = 'site.urls'
      STATICFILES_DIRS = [BASE_DIR / 'static']
      """)
    write("site/settings.py", """
      from .base import *
      INSTALLED_APPS += ["debug_toolbar"]
      MIDDLEWARE = MIDDLEWARE + ['b.M']
      MEDIA_URL = MEDIA_URL + 'dev/'
      STATICFILES_DIRS += ['/srv/static']
      TEMPLATES = [{'OPTIONS': {'loaders': ['x.Loader']}}]
      """)
    val module = module()
    // An entry like blog.apps.BlogConfig is read as app blog with that config class; the += entry
    // comes after base.py's list.
    assertEquals(listOf("django.contrib.admin" to null, "blog" to "blog.apps.BlogConfig", "debug_toolbar" to null),
                 DjangoSettingsPy.getInstalledApps(module).map { it.name to it.configClass })
    assertEquals(listOf("a.M", "b.M"), DjangoSettingsPy.getMiddleware(module))
    // '/media/' plus 'dev/' is evaluated to one string.
    assertEquals("/media/dev/", DjangoSettingsPy.getMediaUrl(module))
    assertEquals("site.urls", DjangoSettingsPy.getRootUrlconf(module))
    // Static dirs come back as expressions that keep their source text, so BASE_DIR / 'static' is
    // not evaluated.
    assertEquals(listOf("BASE_DIR / 'static'", "'/srv/static'"), DjangoSettingsPy.getStaticfilesDirs(module).map { it.text })
    assertEquals(1, DjangoSettingsPy.getTemplateDicts(module).size)
    // Loader entries may be null, so only the non-null ones are compared.
    assertEquals(listOf("x.Loader"), DjangoSettingsPy.getTemplateLoaders(module).filterNotNull())
  }

  @Test
  fun `manage_py comes before the facet, and a settings package is read through __init__`() {
    write("site/settings.py", "DEBUG = True")
    write("site/conf/__init__.py", "DEBUG = False")
    write("manage.py", "os.environ.setdefault(\"DJANGO_SETTINGS_MODULE\", \"site.conf\")")
    val module = module()
    // manage.py names the package site.conf, which wins over the facet's file and resolves to its
    // __init__.py.
    assertEquals(dir.resolve("site/conf/__init__.py").toString(), DjangoSettingsPy.getSettingsFile(module)?.virtualFile?.path)
    Files.delete(dir.resolve("manage.py"))
    // With manage.py gone, the same module falls back to the facet's settings.py, so the choice is
    // made on each call.
    assertEquals(dir.resolve("site/settings.py").toString(), DjangoSettingsPy.getSettingsFile(module)?.virtualFile?.path)
  }

  @Test
  fun `members come own names first, each file once, through an import cycle`() {
    write("site/settings.py", "from site.base import *\nDEBUG = True")
    write("site/base.py", "from .settings import *\nSECRET_KEY = 'k'\nDEBUG = False")
    val module = module()
    // settings.py's own DEBUG comes first, then base.py's names in order; the cycle back to
    // settings.py is not followed a second time.
    assertEquals(listOf("DEBUG", "SECRET_KEY", "DEBUG"), DjangoSettingsPy.getSettingsMembers(module.project).map { it.name })
    val settings = DjangoSettingsPy.getSettingsFile(module)!!
    // DEBUG resolves to settings.py, the first file searched.
    assertEquals(settings, DjangoSettingsPy.resolveSettingsMember(settings, "DEBUG", PyResolveContext())?.containingFile)
    // A missing MIDDLEWARE reads as an empty list.
    assertEquals(listOf<String>(), DjangoSettingsPy.getMiddleware(module))
  }

  @Test
  fun `the cache sees an edit of an imported file`() {
    write("site/base.py", "MIDDLEWARE = ['a.M']")
    write("site/settings.py", "from .base import *")
    val module = module()
    assertEquals(listOf("a.M"), DjangoSettingsPy.getMiddleware(module))
    write("site/base.py", "MIDDLEWARE = ['a.M', 'c.M']")
    // base.py changed after the first read, yet the new list is seen.
    assertEquals(listOf("a.M", "c.M"), DjangoSettingsPy.getMiddleware(module))
  }

  @Test
  fun `inserts the app config in the first entry's quotes on a new line`() {
    write("site/settings.py", "INSTALLED_APPS = [\n    \"blog\",\n    'shop'\n]")
    val module = module()
    DjangoSettingsPy.insertAppToInstalledApps("my_Blog", module)
    // The new entry takes the first entry's double quotes, shop gets a trailing comma, and my_Blog
    // becomes the config class MyBlogConfig, with the underscore removed and each part
    // capitalized.
    assertEquals("INSTALLED_APPS = [\n    \"blog\",\n    'shop',\n    \"my_Blog.apps.MyBlogConfig\"\n]\n", read("site/settings.py"))
    assertEquals(3, FileEditorManager.getInstance(module.project).opened.single().line)
    assertEquals(listOf("blog", "shop", "my_Blog"), DjangoSettingsPy.getInstalledApps(module).map { it.name })
  }

  @Test
  fun `each failure warns and leaves the file as it was`() {
    // Each case maps a settings text, or null for no file, to the bundle key of the expected
    // message: no INSTALLED_APPS, one with no value, and a tuple instead of a list.
    val cases = mapOf(
      null to "notification.manage.install.app.failed.settings",
      "DEBUG = True" to "notification.manage.install.app.failed.installed.apps",
      "INSTALLED_APPS: list" to "notification.manage.install.app.failed.installed.apps.value",
      "INSTALLED_APPS = ('blog',)" to "notification.manage.install.app.failed.installed.apps.not.list")
    for ((text, key) in cases) {
      // The cases share dir, so the previous case's file is removed first.
      Files.deleteIfExists(dir.resolve("site/settings.py"))
      text?.let { write("site/settings.py", it) }
      val module = module()
      DjangoSettingsPy.insertAppToInstalledApps("shop", module)
      val notification = shownNotifications(module.project).single()
      assertEquals(listOf("Django Notifications", DjangoBundle.message("notification.manage.install.app.failed.title", "shop"), DjangoBundle.message(key)),
                   listOf(notification.groupId, notification.title, notification.content))
      // write added a newline, so an unchanged file reads as the text plus "\n"; with no file both
      // sides are null.
      assertEquals(text?.plus("\n"), text?.let { read("site/settings.py") })
      notification.actions.forEach { it.actionPerformed() }
      // The notification's actions open the settings file when it exists and open nothing when it
      // is missing.
      assertEquals(if (text == null) 0 else 1, FileEditorManager.getInstance(module.project).opened.size)
    }
  }
}
