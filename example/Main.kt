// The start: plays the host IDE's part only. It boots the stand-in application from META-INF/plugin.xml, opens a
// project, and hands each command to the project's own classes.
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.scientific.py.tables.providers.DsPandasDataFrameProvider
import com.intellij.scientific.py.tables.providers.PyDatasetProvider
import com.intellij.scientific.tables.DSTableDataManager
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo
import com.intellij.scientific.tables.editor.DSTableFileEditor
import com.jetbrains.python.console.PythonConsole
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JFrame
import javax.swing.JPanel
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  val command = args.firstOrNull()
  val rest = args.drop(1)
  val application = ApplicationManager.getApplication()
  println("Plug-in ${application.pluginXml.getElementsByTagName("id").item(0).textContent} loaded")
  when (command) {
    "table" -> showTable(Path.of(rest.last()), dataset = rest.first() == "--dataset")

    else -> {
      System.err.println("usage: table [--dataset] FILE.csv | table FILE.html | django DIR [APP] [--settings PATH] | endpoints DIR | profile SCRIPT.py")
      exitProcess(2)
    }
  }
}

/** Opens a CSV read into a DataFrame (or Dataset) variable of the Python console, or a static HTML table, in a window. */
fun showTable(path: Path, dataset: Boolean) {
  val project = openProject(path.toAbsolutePath().parent)
  val name = path.fileName.toString().substringBefore('.').replace(Regex("\\W"), "_")
  val panelInfo = DSTableEditorPanelInfo(JPanel(), LocalFileSystem.getInstance().findFileByNioFile(path), name, false, project, project, false, false, true, false, null)
  val retriever = if (path.toString().endsWith(".html")) {
    val provider = project.getService(DsPandasDataFrameProvider::class.java)
    val text = Files.readString(path)
    val manager = DSTableDataManager().apply { set(DataId(name), provider.parseStaticTableToTableData(DataId(name), text)) }
    DSTableDataRetrieverFromDataSourceImpl(DataId(name), manager, name, provider, null, provider.parseStaticTableToFrameInfo(text), panelInfo, false)
  } else {
    val console = PythonConsole()
    val provider = if (dataset) project.getService(PyDatasetProvider::class.java) else project.getService(DsPandasDataFrameProvider::class.java)
    val csv = path.toAbsolutePath().toString().replace("'", "\\'")
    console.executeCommand(if (dataset) "from datasets import Dataset\n$name = Dataset.from_csv('$csv')" else "import pandas\n$name = pandas.read_csv('$csv')")
    DSTableDataRetrieverFromDataSourceImpl(DataId(name), DSTableDataManager(), name, provider, console, provider.loadDynamicTableDataFrameInfo(console, name, name), panelInfo, true)
  }
  val editor = DSTableFileEditor(panelInfo, retriever)
  FileEditorManager.getInstance(project).openEditors += editor
  JFrame(editor.getName()).apply {
    contentPane.add(editor.getComponent())
    setSize(1200, 700)
    defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    isVisible = true
  }
}

/** Opens DIR as a project with one module whose content root is DIR. */
fun openProject(dir: Path): Project {
  val root = dir.toAbsolutePath().normalize()
  val project = Project(root)
  ModuleManager.getInstance(project).newModule(project.name, LocalFileSystem.getInstance().findFileByNioFile(root)!!)
  return project
}
