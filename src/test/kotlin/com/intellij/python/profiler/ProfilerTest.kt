/*
 * Tests the Python profiler end to end. It runs a script under the agent, shows the statistics in
 * a session editor whose rows navigate to functions, and resolves call statistics to source lines
 * through a path mapping. It also checks that only the first navigable target opens and how the
 * call-tree data arranges its tabs. Opened editors are read back as name, line and focus.
 */
package com.intellij.python.profiler

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.pom.Navigatable
import com.intellij.profiler.api.CallTreeBuildingData
import com.intellij.profiler.ui.MainCallTreeDataComponent
import com.intellij.python.profiler.flamegraph.CallTreeProfilerData
import com.jetbrains.python.profiler.PyProfilerAgent
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.event.MouseEvent
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JTable
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class ProfilerTest {
  @TempDir
  lateinit var dir: Path
  private val project by lazy { Project(dir) }

  /**
   * Records each opened file as name:line:focus, so assertions compare plain strings.
   */
  private fun opened() = FileEditorManager.getInstance(project).opened.map { "${it.file.name}:${it.line}:${it.focus}" }

  /**
   * Searches children depth first for the first JTable. A container without one makes the nested
   * search throw, which tableOrNull turns into null so the search moves on to the next child.
   */
  private fun table(c: Container): JTable = c.components.firstNotNullOf { it as? JTable ?: (it as? Container)?.let(::tableOrNull) }
  private fun tableOrNull(c: Container): JTable? = runCatching { table(c) }.getOrNull()

  @Test
  fun `profile opens the session editor, heaviest first, and a double click on a row goes to its function`() {
    val script = dir.resolve("s.py")
    // loop calls leaf once for each of 300 values of i, so leaf has 300 calls, all from loop.
    script.writeText("def leaf(i):\n    return sum(range(i * 100))\n\n\ndef loop():\n    for i in range(300):\n        leaf(i)\n\n\nloop()\n")
    val stats = ProfileStats.of(PyProfilerAgent.run(script))
    val leaf = stats.functions.single { it.callStat.name == "leaf" }
    assertEquals(300, leaf.calls)
    assertEquals(mapOf(CallStat(script.toString(), "loop", 4) to 300), leaf.callers)
    // The stats list must already be in descending order of own time.
    assertEquals(stats.functions.sortedByDescending { it.ownTime }, stats.functions)

    val session = ProfilerSessionVirtualFileImpl("s.pstat", stats) { it }
    val editor = FileEditorManager.getInstance(project).openFile(session, true).single()
    val table = table(editor.getComponent())
    assertEquals(stats.functions.map { it.callStat.name }, (0 until table.rowCount).map { table.getValueAt(it, 0) })
    val row = stats.functions.indexOf(leaf)
    // Column 1 shows file and line, s.py:1 for leaf on the script's first line; column 2 shows the
    // call count.
    assertEquals(listOf("s.py:1", 300), listOf(table.getValueAt(row, 1), table.getValueAt(row, 2)))

    table.setRowSelectionInterval(row, row)
    // A click count of 2 makes this a double click on the selected row.
    table.dispatchEvent(MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false))
    // Navigation finishes later, so the test polls for up to five seconds before checking.
    repeat(50) { if (opened().isEmpty()) Thread.sleep(100) }
    assertEquals(listOf("s.py:0:true"), opened())
  }

  @Test
  fun `targets are the function before the line, through the path mapping, else the recorded line, else none`() {
    val local = dir.resolve("local").createDirectories().resolve("m.py")
    local.writeText("x = 1\n\n\ndef f():\n    pass\n")
    val toLocal = { p: Path -> dir.resolve("local").resolve(p.fileName) }
    runBlocking {
      coroutineScope { navigate(findNavigatables(project, CallStat("/remote/m.py", "f", 9), toLocal), this) }
      coroutineScope { navigate(findNavigatables(project, CallStat("/remote/m.py", "<module>", 0), toLocal), this) }
    }
    assertEquals(listOf("m.py:3:true", "m.py:0:true"), opened())
    // Without the mapping, the remote path has no local file, so there is no target.
    assertEquals(0, findNavigatables(project, CallStat("/remote/m.py", "f", 9)) { it }.size)
  }

  @Test
  fun `only the first target that can navigate is opened`() {
    val navigated = mutableListOf<String>()
    fun target(name: String, can: Boolean) = object : Navigatable {
      override fun navigate(requestFocus: Boolean) { navigated += name }
      override fun canNavigate() = can
    }
    // a cannot navigate, so b opens, and c is skipped even though it could navigate.
    runBlocking { coroutineScope { navigate(arrayOf(target("a", false), target("b", true), target("c", true)), this) } }
    assertEquals(listOf("b"), navigated)
  }

  @Test
  fun `call-tree data has emptiness fixed from the trees, statistics tab first and call graph last, no tabs throws`() {
    val trees = mutableListOf<CallTreeBuildingData>()
    val tabs = listOf("Statistics", "Other", "Call Graph").map { ProfilerTabInfo(it, JPanel()) }
    val data = CallTreeProfilerData(trees, tabs)
    trees += CallTreeProfilerData.getEmptyTree()
    // The data counts as empty when its only tree is the empty tree.
    assertTrue(data.isEmpty())
    val component = data.doCreateTopLevelComponent(project, Disposer.newDisposable()) as MainCallTreeDataComponent
    // The first tab has an empty title and is followed by Statistics and Call Graph; the Other tab
    // is not among them.
    assertEquals(listOf("", "Statistics", "Call Graph"), (0 until component.tabs.tabCount).map { component.tabs.getTitleAt(it) })
    assertThrows<NoSuchElementException> { CallTreeProfilerData(trees, emptyList()).doCreateTopLevelComponent(project, Disposer.newDisposable()) }
  }
}
