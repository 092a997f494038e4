// The start: plays the host IDE's part only. It boots the stand-in application from META-INF/plugin.xml, opens a
// project, and hands each command to the project's own classes.
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.django.codeInsight.DjangoSettingsPy
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.facet.DjangoFacetConfiguration
import java.nio.file.Path
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  val command = args.firstOrNull()
  val rest = args.drop(1)
  val application = ApplicationManager.getApplication()
  println("Plug-in ${application.pluginXml.getElementsByTagName("id").item(0).textContent} loaded")
  when (command) {
    "django" -> django(rest)

    "endpoints" -> endpoints(Path.of(rest.first()))

    else -> {
      System.err.println("usage: table [--dataset] FILE.csv | table FILE.html | django DIR [APP] [--settings PATH] | endpoints DIR | profile SCRIPT.py")
      exitProcess(2)
    }
  }
}

/** Opens DIR as a project with one module whose content root is DIR. */
fun openProject(dir: Path): Project {
  val root = dir.toAbsolutePath().normalize()
  val project = Project(root)
  ModuleManager.getInstance(project).newModule(project.name, LocalFileSystem.getInstance().findFileByNioFile(root)!!)
  return project
}

/** `django DIR [APP] [--settings PATH]`: prints what the Django settings calls return; with APP, inserts it. */
fun django(args: List<String>) {
  val settingsAt = args.indexOf("--settings")
  val positional = if (settingsAt < 0) args else args.take(settingsAt) + args.drop(settingsAt + 2)
  val dir = Path.of(positional.first())
  val project = openProject(dir)
  val module = ModuleManager.getInstance(project).modules.single()
  if (settingsAt >= 0) DjangoFacet.setUp(module, DjangoFacetConfiguration(dir.toAbsolutePath().toString(), args[settingsAt + 1]))
  println("settings file: ${DjangoSettingsPy.getSettingsFile(module)?.virtualFile?.path}")
  println("installed apps: ${DjangoSettingsPy.getInstalledApps(module).joinToString("\n  ", "\n  ")}")
  println("middleware: ${DjangoSettingsPy.getMiddleware(module)}")
  println("root urlconf: ${DjangoSettingsPy.getRootUrlconf(module)}")
  println("media url: ${DjangoSettingsPy.getMediaUrl(module)}, media root: ${DjangoSettingsPy.getMediaRoot(module)}")
  println("static root: ${DjangoSettingsPy.getStaticRoot(module)}, test runner: ${DjangoSettingsPy.getTestRunner(module)}")
  println("staticfiles dirs: ${DjangoSettingsPy.getStaticfilesDirs(module).map { it.text }}")
  println("template dicts: ${DjangoSettingsPy.getTemplateDicts(module).map { it.text }}")
  println("template loaders: ${DjangoSettingsPy.getTemplateLoaders(module)}")
  println("old template dirs: ${DjangoSettingsPy.getOldTemplateDirs(module)}")
  println("settings members: ${DjangoSettingsPy.getSettingsMembers(project).map { it.name }}")
  val app = positional.getOrNull(1) ?: return
  DjangoSettingsPy.insertAppToInstalledApps(app, module)
  println("installed apps now: ${DjangoSettingsPy.getInstalledApps(module).map { it.name }}")
}
