/*
 * Shows a profiling session as a vertical split, with a read-only table of one row per
 * FunctionStat above a CallGraphView, and resolves rows back to source. init must run before
 * mainPanel is shown or asked for data, because stats and callGraphView are lateinit and
 * uiDataSnapshot reads both. Go-to-source passes the selected row's CallStat to findNavigatables,
 * which maps it to local files. The result then goes to navigate, which opens the first target
 * that can navigate inside the project's coroutine scope.
 */
package com.intellij.python.profiler

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.ActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.nio.file.Path
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTable
import javax.swing.KeyStroke
import javax.swing.table.DefaultTableModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val FUNCTION_STAT = DataKey.create<FunctionStat>("FunctionStat")
internal val CALL_GRAPH_VIEW = DataKey.create<CallGraphView>("CallGraphView")

/**
 * Returns one target for each source file that findSources gives for callStat.file. The target is
 * the top-level function named callStat.name when the file is a PyFile that defines it, otherwise
 * a descriptor at callStat.line, column 0. The order follows findSources, and navigate picks by
 * that order.
 */
fun findNavigatables(project: Project, callStat: CallStat, localPathFunction: (Path) -> Path): Array<out Navigatable> {
  return findSources(project, callStat.file, localPathFunction).map {
    val psiFile: PsiFile? = PsiManager.getInstance(project).findFile(it)
    // Only top-level functions match, so methods and nested functions fall back to the line
    // descriptor.
    val function = (psiFile as? PyFile)?.findTopLevelFunction(callStat.name)
    function ?: OpenFileDescriptor(project, it, callStat.line, 0)
  }.toTypedArray()
}

/**
 * Tries targets in order and stops after the first that can navigate; if none can, nothing
 * happens.
 */
fun navigate(navigatables: Array<out Navigatable>, scope: CoroutineScope) {
  scope.launch {
    for (navigatable in navigatables) {
      if (navigatable.canNavigate()) {
        navigatable.navigate(true)
        break
      }
    }
  }
}

/** A tab of the profiler view: its title and its component. */
data class ProfilerTabInfo(val tabName: String, val tabContent: Component)

/**
 * The statistics table (heaviest first) over the call graph of one session. A double click or Enter on a row goes
 * to that function's source. Gives the selected row as FUNCTION_STAT and the graph as CALL_GRAPH_VIEW.
 */
class ProfilerView : Disposable {
  private val table = JTable()
  private lateinit var stats: ProfileStats
  private lateinit var callGraphView: CallGraphView
  /**
   * Statistics comes first and Call Graph last, and readers pick them with first() and last(), so
   * this order matters.
   */
  lateinit var tabs: List<ProfilerTabInfo>
    private set

  val mainPanel: JPanel = object : JPanel(BorderLayout()), UiDataProvider {
    override fun uiDataSnapshot(sink: DataSink) {
      sink[FUNCTION_STAT] = selected()
      sink[CALL_GRAPH_VIEW] = callGraphView
    }
  }

  /**
   * getOrNull turns -1 (no selection) into null; row indexes map straight into stats.functions
   * because no row sorter is set.
   */
  private fun selected(): FunctionStat? = stats.functions.getOrNull(table.selectedRow)

  fun init(project: Project, stats: ProfileStats, localPathFunction: (Path) -> Path) {
    this.stats = stats
    // Seconds to milliseconds with three decimals in the default locale, e.g. 0.0125 gives
    // "12.500".
    fun ms(seconds: Double) = "%.3f".format(seconds * 1000)
    table.model = DefaultTableModel(stats.functions.map { f ->
      arrayOf<Any>(f.callStat.name, "${f.callStat.file.substringAfterLast('/')}:${f.callStat.line + 1}", f.calls,
                   ms(f.totalTime), ms(f.ownTime))
    }.toTypedArray(), arrayOf<Any>("Function", "File:Line", "Calls", "Total (ms)", "Own (ms)"))
    // Clearing the editor for Any makes every cell read-only, since DefaultTableModel reports
    // Object for all columns, so a double click starts no edit.
    table.setDefaultEditor(Any::class.java, null)
    // Does nothing when no row is selected.
    val goToSource = { selected()?.let { navigate(findNavigatables(project, it.callStat, localPathFunction), project.coroutineScope) } }
    table.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) { if (e.clickCount == 2) goToSource() }
    })
    // Replaces JTable's default Enter binding in this input map, which would otherwise move the
    // selection to the next row.
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "goToSource")
    table.actionMap.put("goToSource", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent?) { goToSource() }
    })
    callGraphView = CallGraphView(stats)
    tabs = listOf(ProfilerTabInfo("Statistics", JScrollPane(table)), ProfilerTabInfo("Call Graph", callGraphView))
    // The table sits on top, and resizeWeight 0.6 gives it 60% of any extra height.
    mainPanel.add(JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs.first().tabContent, tabs.last().tabContent).apply { resizeWeight = 0.6 })
  }

  override fun dispose() {}
}
