// The start: plays the host IDE's part only. It boots the stand-in application from META-INF/plugin.xml, opens a
// project, and hands each command to the project's own classes.
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Path
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  val command = args.firstOrNull()
  val rest = args.drop(1)
  val application = ApplicationManager.getApplication()
  println("Plug-in ${application.pluginXml.getElementsByTagName("id").item(0).textContent} loaded")
  when (command) {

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
