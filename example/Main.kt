// The start: plays the host IDE's part only. It boots the stand-in application from META-INF/plugin.xml, opens a
// project, and hands each command to the project's own classes.
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.profiler.StackCallTreeBuilder
import com.intellij.profiler.ValueCallStackElement
import com.intellij.profiler.api.CallTreeBuildingData
import com.intellij.profiler.model.NativeThread
import com.intellij.profiler.ui.BaseCallStackElementRenderer
import com.intellij.python.profiler.CallStat
import com.intellij.python.profiler.ProfileStats
import com.intellij.python.profiler.ProfilerSessionVirtualFileImpl
import com.intellij.python.profiler.ProfilerView
import com.intellij.python.profiler.flamegraph.CallStackEntry
import com.intellij.python.profiler.flamegraph.CallTreeProfilerData
import com.intellij.python.profiler.flamegraph.FrameEntry
import com.intellij.scientific.py.tables.providers.DsPandasDataFrameProvider
import com.intellij.scientific.py.tables.providers.PyDatasetProvider
import com.intellij.scientific.tables.DSTableDataManager
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo
import com.intellij.scientific.tables.editor.DSTableFileEditor
import com.jetbrains.django.codeInsight.DjangoSettingsPy
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.facet.DjangoFacetConfiguration
import com.jetbrains.python.console.PythonConsole
import com.jetbrains.python.profiler.PyProfilerAgent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JPanel
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  // The first argument picks the command and the rest go to it. With no arguments, command is null
  // and the usage branch runs.
  val command = args.firstOrNull()
  val rest = args.drop(1)
  val application = ApplicationManager.getApplication()
  // Prints the text of the first <id> element of plugin.xml as a sign that the plug-in loaded.
  println("Plug-in ${application.pluginXml.getElementsByTagName("id").item(0).textContent} loaded")
  when (command) {
    "django" -> django(rest)
    "profile" -> profile(rest)
    "endpoints" -> endpoints(Path.of(rest.first()))
    "table" -> showTable(Path.of(rest.last()), dataset = rest.first() == "--dataset")
    else -> {
      // After printing the usage line, the process exits with status 2.
      System.err.println("usage: table [--dataset] FILE.csv | table FILE.html | django DIR [APP] [--settings PATH] | endpoints DIR | profile SCRIPT.py")
      exitProcess(2)
    }
  }
}

/** Opens a CSV read into a DataFrame (or Dataset) variable of the Python console, or a static HTML table, in a window. */
fun showTable(path: Path, dataset: Boolean) {
  // The file's own directory becomes the project, so the file lies under the module's content
  // root.
  val project = openProject(path.toAbsolutePath().parent)
  // The variable name is the file name up to its first dot, with each non-word character turned
  // into "_". For example, "sales-q1.v2.csv" gives "sales_q1".
  val name = path.fileName.toString().substringBefore('.').replace(Regex("\\W"), "_")
  val panelInfo = DSTableEditorPanelInfo(JPanel(), LocalFileSystem.getInstance().findFileByNioFile(path), name, false, project, project, false, false, true, false, null)
  // The HTML branch parses the file in-process, with no console. The rows are stored in a
  // DSTableDataManager under DataId(name), and the retriever reads them from there.
  val retriever = if (path.toString().endsWith(".html")) {
    val provider = project.getService(DsPandasDataFrameProvider::class.java)
    val text = Files.readString(path)
    val manager = DSTableDataManager().apply { set(DataId(name), provider.parseStaticTableToTableData(DataId(name), text)) }
    DSTableDataRetrieverFromDataSourceImpl(DataId(name), manager, name, provider, null, provider.parseStaticTableToFrameInfo(text), panelInfo, false)
  } else {
    val console = PythonConsole()
    val provider = if (dataset) project.getService(PyDatasetProvider::class.java) else project.getService(DsPandasDataFrameProvider::class.java)
    // The path goes inside a single-quoted Python literal, so each ' in it is backslash-escaped.
    val csv = path.toAbsolutePath().toString().replace("'", "\\'")
    // The console variable has to exist before the next line, because
    // loadDynamicTableDataFrameInfo reads its shape and column types through the same console.
    console.executeCommand(if (dataset) "from datasets import Dataset\n$name = Dataset.from_csv('$csv')" else "import pandas\n$name = pandas.read_csv('$csv')")
    DSTableDataRetrieverFromDataSourceImpl(DataId(name), DSTableDataManager(), name, provider, console, provider.loadDynamicTableDataFrameInfo(console, name, name), panelInfo, true)
  }
  val editor = DSTableFileEditor(panelInfo, retriever)
  // Adding the editor to the project's open editors happens before it is shown.
  FileEditorManager.getInstance(project).openEditors += editor
  // The table window sits at x = 0 and is 1200 × 700.
  showWindow(editor.getName(), editor.getComponent(), 0, 1200, 700)
}

/** Opens DIR as a project with one module whose content root is DIR. */
fun openProject(dir: Path): Project {
  // The path is made absolute and normalised so that the project root and the module's content
  // root are the same directory. If no virtual file is found for it, the !! below throws.
  val root = dir.toAbsolutePath().normalize()
  val project = Project(root)
  ModuleManager.getInstance(project).newModule(project.name, LocalFileSystem.getInstance().findFileByNioFile(root)!!)
  return project
}

/** `django DIR [APP] [--settings PATH]`: prints what the Django settings calls return; with APP, inserts it. */
fun django(args: List<String>) {
  // With `django DIR APP --settings s.py`, settingsAt is 2, and take(2) + drop(4) leaves
  // positional = [DIR, APP]. A --settings flag with no path after it makes args[settingsAt + 1]
  // throw.
  val settingsAt = args.indexOf("--settings")
  val positional = if (settingsAt < 0) args else args.take(settingsAt) + args.drop(settingsAt + 2)
  val dir = Path.of(positional.first())
  val project = openProject(dir)
  val module = ModuleManager.getInstance(project).modules.single()
  // A Django facet, with DIR as its root and the given settings path, is set up only when
  // --settings is present. Otherwise the calls below run on the module as it is.
  if (settingsAt >= 0) DjangoFacet.setUp(module, DjangoFacetConfiguration(dir.toAbsolutePath().toString(), args[settingsAt + 1]))
  println("settings file: ${DjangoSettingsPy.getSettingsFile(module)?.virtualFile?.path}")
  // The prefix and separator "\n  " put each app on its own indented line, printed with toString;
  // the later line prints names instead.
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
  // Without a second positional argument (APP), the function ends after printing and nothing is
  // inserted.
  val app = positional.getOrNull(1) ?: return
  DjangoSettingsPy.insertAppToInstalledApps(app, module)
  // Installed apps are read again after insertion to show the changed list.
  println("installed apps now: ${DjangoSettingsPy.getInstalledApps(module).map { it.name }}")
}

/** `profile SCRIPT.py`: the profiler session editor and the call-tree view of one run under the agent stand-in. */
fun profile(rest: List<String>) {
  // The script's directory becomes the project.
  val script = Path.of(rest[0]).toAbsolutePath().normalize()
  val project = openProject(script.parent)
  // Arguments after the script go to the run. ProfileStats.of shifts the recorded lines to
  // 0-based.
  val stats = ProfileStats.of(PyProfilerAgent.run(script, *rest.drop(1).toTypedArray()))
  // The identity function leaves recorded paths unchanged when they are mapped to local files.
  val session = ProfilerSessionVirtualFileImpl("${script.fileName}.pstat", stats) { it }
  // single() expects exactly one editor for the session file, the one
  // ProfilerSessionEditorProvider creates.
  val editor = FileEditorManager.getInstance(project).openFile(session, true).single()
  showWindow("Profiler session: ${editor.getName()}", editor.getComponent(), 0)
  // The call-tree view of the same run: one tree from the caller->callee call counts, the view's panels as tabs.
  val thread = NativeThread(1, "MainThread")
  // There is one stack element per profiled function, shared by every frame, so the same function
  // is the same tree node on every path. Callers that were not profiled get a fresh element in
  // each of their frames.
  val element = stats.functions.associate { it.callStat to ValueCallStackElement(it.callStat) }
  val frames = stats.functions.flatMap { f ->
    f.callers.map { (caller, calls) -> FrameEntry(thread, element.getValue(f.callStat), element[caller] ?: ValueCallStackElement(caller), calls.toLong()) }
  }
  // Each function's total call count is the denominator when an edge's calls are split among the
  // paths that reach its caller.
  val calls: Map<ValueCallStackElement<*>, Long> = stats.functions.associate { element.getValue(it.callStat) to it.calls.toLong() }
  // A callee under a path gets the path's share of the edge's calls: edge calls x path value / all calls of the caller.
  fun stacks(entry: CallStackEntry): List<CallStackEntry> = listOf(entry) + frames
    .filter { it.caller == entry.callStack.last() && it.call !in entry.callStack }
    .flatMap { stacks(CallStackEntry(thread, entry.callStack + it.call, it.value * entry.value / calls.getValue(it.caller))) }
  val builder = StackCallTreeBuilder()
  // Roots are functions with no callers, each starting with its own call count. Suppose main has 1
  // call and calls f 4 times: the path main→f gets 4·1/1 = 4. If f has 10 calls in all and calls h
  // 5 times, main→f→h gets 5·4/10 = 2, and the Long division truncates. A callee already on the
  // path is not followed again, so recursion ends.
  stats.functions.filter { it.callers.isEmpty() }.flatMap { stacks(CallStackEntry(thread, listOf(element.getValue(it.callStat)), it.calls.toLong())) }
    .forEach { builder.addStack(it.nativeThread, it.callStack, it.value) }
  // Tree nodes are labelled with the function name only.
  val renderer = object : BaseCallStackElementRenderer() {
    override fun render(element: ValueCallStackElement<*>) = (element.value as CallStat).name
  }
  // The view is initialised with the same stats and identity path mapping, and its tabs become the
  // call tree's tabs.
  val view = ProfilerView().apply { init(project, stats) { it } }
  val data = CallTreeProfilerData(listOf(CallTreeBuildingData("Calls", renderer, builder)), view.tabs)
  // The call-tree window opens at x = 700, next to the 690-wide session window at x = 0.
  showWindow("Call tree", data.doCreateTopLevelComponent(project, view), 700)
}

/** Shows a component in a window of its own, at x on the screen. */
fun showWindow(title: String, component: JComponent, x: Int, width: Int = 690, height: Int = 880) {
  // EXIT_ON_CLOSE means closing any one of these windows ends the whole process.
  JFrame(title).apply { defaultCloseOperation = JFrame.EXIT_ON_CLOSE; contentPane.add(component); setBounds(x, 0, width, height); isVisible = true }
}
