/*
 * Drives the data wrangler side panel against a live PythonConsole shared by all tests, so Python
 * globals such as people and df persist between them. openTable loads a CSV into the pandas frame
 * people, waits for its statistics and registers the editor with FileEditorManager. openWrangler
 * runs the DS.DataWrangler.Open action, which places the panel in the grid panel's right side
 * view. Tests reach widgets by walking the Swing tree with all and set them as a user would. They
 * then check the grid model, the summary tree models, the script files or values printed from
 * Python.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.database.datagrid.GridPanel
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.scientific.py.tables.panel.datawrangler.actions.DSHideDataWranglerAction
import com.intellij.scientific.py.tables.panel.datawrangler.actions.DSSummaryMoreOptionsActions
import com.intellij.scientific.py.tables.providers.DsPandasDataFrameProvider
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.DSTableDataManager
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo
import com.intellij.scientific.tables.editor.DSTableFileEditor
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.jetbrains.python.console.PythonConsole
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText

class DataWranglerTest {
  @TempDir
  lateinit var dir: Path

  private fun openTable(): DSTableFileEditor {
    System.setProperty("extensions.root", dir.resolve("extensions").toString())
    // Setting KEY to true on every open matters because the first test leaves it false, and the
    // open action is hidden while it is false.
    System.setProperty(KEY, "true")
    val csv = dir.resolve("people.csv").apply { writeText(CSV) }
    val project = Project(dir)
    // The temp path is placed inside a single-quoted Python string.
    console.executeCommand("import pandas\npeople = pandas.read_csv('$csv')")
    val panelInfo = DSTableEditorPanelInfo(JPanel(), null, "people", false, project, project, false, false, true, false, null)
    val provider = project.getService(DsPandasDataFrameProvider::class.java)
    val info = provider.loadDynamicTableDataFrameInfo(console, "people", "people")
    // Waits on the statistics so summaries built later read finished values.
    runBlocking { info.dataStatistics?.await() }
    val retriever = DSTableDataRetrieverFromDataSourceImpl(DataId("people"), DSTableDataManager(), "people", provider, console, info, panelInfo, true)
    // The editor goes into openEditors, the list getOuterFileEditor scans to find the editor whose
    // component contains a grid.
    return DSTableFileEditor(panelInfo, retriever).also { FileEditorManager.getInstance(project).openEditors += it }
  }

  private fun event(component: Component) = AnActionEvent(DataManager.getInstance().getDataContext(component))

  private fun openWrangler(editor: DSTableFileEditor): DataWranglerMainPanel {
    val e = event(editor.table)
    // Calls update first and performs the action only if it stayed visible, as the platform does;
    // when hidden, nothing opens and the cast below fails on null.
    ActionManager.getInstance().getAction("DS.DataWrangler.Open")!!.apply { update(e) }.takeIf { e.presentation.isVisible }?.actionPerformed(e)
    return editor.table.grid.panel.getSideView(GridPanel.ViewPosition.RIGHT) as DataWranglerMainPanel
  }

  /**
   * Preorder list of a component and all its descendants, so the first match is the outermost or
   * earliest one.
   */
  private fun all(c: Component): List<Component> = listOf(c) + (c as? Container)?.components.orEmpty().flatMap { all(it) }

  /**
   * Column 1 of a summary tree holds a CellContent, whose displayedText is what the row shows.
   */
  private fun value(model: TreeTableModel, node: Any?) = (model.getValueAt(node, 1) as CellContent).displayedText

  @Test
  fun `opens the panel inside the grid, reuses it and hides it`() {
    val editor = openTable()
    val dw = openWrangler(editor)
    assertTrue(SwingUtilities.isDescendingFrom(dw.viewComponent, editor.table.grid.panel))
    // The panel's own data context leads back to the same instance.
    assertSame(dw, findDataWranglerMainPanel(event(dw.viewComponent).dataContext))
    DSHideDataWranglerAction().actionPerformed(event(dw.viewComponent))
    assertNull(editor.table.grid.panel.getSideView(GridPanel.ViewPosition.RIGHT))
    // Reopening after hiding gives back the hidden instance rather than a new panel.
    assertSame(dw, openWrangler(editor))
    System.setProperty(KEY, "false")
    val e = event(editor.table).also { ActionManager.getInstance().getAction("DS.DataWrangler.Open")!!.update(it) }
    assertFalse(e.presentation.isVisible)
  }

  @Test
  fun `built-in summaries show shape, column types and missing values`() {
    val model = SummaryTreeModel(openTable().table)
    val roots = model.getChildren(model.root)!!.associateBy { it.userObject }
    // The CSV has eight rows.
    assertEquals("8 rows × 3 columns", value(model, roots["Data Shape"]))
    val columns = roots.getValue("Columns")
    assertEquals("3", value(model, columns))
    // Finds the child by its toString; age is float64 because its missing values are NaN in
    // pandas.
    assertEquals(CellContent("float64", true), model.getValueAt(columns.children().toList().single { "$it" == "age" }, 1))
    val missing = roots.getValue("Missing Values")
    assertEquals("3", value(model, missing))
    // Bob and Eve lack an age, 2 of 8 or 25%, and Cid lacks a city, 1 of 8 or 12.5%, making 3 in
    // all; name has none and gets no row.
    assertEquals(listOf("age: 2, 25%", "city: 1, 12.5%"), missing.children().toList().map { "$it: ${value(model, it)}" })
  }

  @Test
  fun `a custom summary is created, validated, edited, hidden, reloaded and deleted`() {
    val editor = openTable()
    val dw = openWrangler(editor)
    val settings = DSSummaryCreationSettings().apply { nameProperty.set("Gaps") }
    // Only the name is set, so the script holds the settings' code as given, which the next lines
    // compare with the file and run on the table.
    NewSummaryDialog(settings, dw).okAction.actionPerformed(null)
    assertTrue("Gaps" in dw.getNonDefaultSummaryNames())
    val script = SummaryScripts.getSummaryScriptDirectory()!!.resolve("Gaps.py")
    assertEquals(settings.codeForSummarizeProperty.get(), script.readText())
    val part = SummaryTreePart.createNewTreeFromSettings(editor.table, settings)
    // "name" has no missing values: its None result is left out.
    assertEquals(listOf("3", "age 2", "city 1"), listOf(value(part, part.root)) + part.getChildren(part.root).map { "$it ${value(part, it)}" })

    // Collects the messages of every validation error the dialog reports.
    fun errors(d: AbstractSummaryDialog) = d.doValidateAll().map { it.message }
    fun named(name: String) = DSSummaryCreationSettings().apply { nameProperty.set(name) }
    assertEquals(listOf(DSTableBundle.message("ds.DataWrangler.summary.new.summary.name.empty")), errors(NewSummaryDialog(named(""), dw)))
    val duplicate = listOf(DSTableBundle.message("ds.DataWrangler.summary.new.summary.name.duplication"))
    assertEquals(duplicate, errors(NewSummaryDialog(named("Gaps"), dw)))
    // Renaming Gaps to Columns, a built-in summary name, also counts as a duplicate, while keeping
    // its own name is allowed.
    assertEquals(duplicate, errors(EditSummaryDialog("Gaps", named("Columns"), dw)))
    assertEquals(emptyList<String>(), errors(EditSummaryDialog("Gaps", settings, dw)))

    val newCode = "def summarize(df, c):\n    return len(df)\n\ndef summarize_total(df):\n    return None"
    // Editing rewrites Gaps.py with the new code, and a fresh SummaryTreeModel over the same table
    // still lists Gaps.
    EditSummaryDialog("Gaps", dw.getSummarySettings("Gaps")!!.apply { codeForSummarizeProperty.set(newCode) }, dw).okAction.actionPerformed(null)
    assertEquals(newCode, script.readText())
    assertTrue("Gaps" in SummaryTreeModel(editor.table).getNonDefaultSummaryNames())

    // By position, more[2] holds one toggle per summary and clicking Gaps hides it; the single
    // child of more[1] then removes Gaps.
    val more = DSSummaryMoreOptionsActions().getChildren(event(dw.viewComponent))
    (more[2] as ActionGroup).getChildren(null).single { it.templatePresentation.text == "Gaps" }.actionPerformed(event(dw.viewComponent))
    assertEquals(false, dw.isSummaryVisible("Gaps"))
    (more[1] as ActionGroup).getChildren(null).single().actionPerformed(event(dw.viewComponent))
    // Waits for work queued on the event thread, after which both the summary and its script are
    // gone.
    SwingUtilities.invokeAndWait {}
    assertFalse("Gaps" in dw.getSummaryNames() || script.exists())
  }

  /**
   * Fills the new-step form as a user would. It picks FILTER in the operation combo, found by its
   * first item, then sets the column, condition and value in the visible card. It reads the
   * generated code, optionally replaces it, clicks Apply and returns the generated code, e.g. "df
   * = df[df['age'] > 30]".
   */
  private fun DataWranglerMainPanel.addStep(column: String, condition: String, value: String, code: String? = null): String {
    val newStep = all(viewComponent).filterIsInstance<NewStepPanel>().single()
    @Suppress("UNCHECKED_CAST")
    (all(newStep).first { it is ComboBox<*> && it.getItemAt(0) == Operations.CHOOSE_OPERATION } as ComboBox<Operations>).item = Operations.FILTER
    val card = all(newStep).filterIsInstance<NewStepInnerMultiPanelWithOperations>().single().components.single { it.isVisible }
    // The first two combos in tree order are the column and the condition; fewer than two would
    // throw.
    val (columns, conditions) = all(card).filterIsInstance<JComboBox<*>>()
    columns.selectedItem = column
    conditions.selectedItem = condition
    all(card).filterIsInstance<JTextField>().single().text = value
    val editorText = all(card).filterIsInstance<JTextArea>().single()
    val generated = editorText.text
    code?.let { editorText.text = it }
    all(card).filterIsInstance<JButton>().single { it.text == "Apply" }.doClick()
    return generated
  }

  private fun DataWranglerMainPanel.deleteStep(step: Int) {
    // Step numbers start at 1 and index the OperationCards in tree order; the card's only
    // LinkLabel is its delete link.
    val delete = all(viewComponent).filterIsInstance<OperationCard>()[step - 1].let { all(it).filterIsInstance<LinkLabel<*>>().single() }
    // Calls each mouse listener directly, since nothing dispatches a real click here.
    delete.mouseListeners.forEach { it.mouseClicked(MouseEvent(delete, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)) }
  }

  @Test
  fun `filter steps run in Python, custom code makes a custom card, deleting a step reverts`() {
    val editor = openTable()
    val dw = openWrangler(editor)
    // Each card reads as its number and its second label, with html, b and br tags turned into
    // spaces; "<" stays escaped as &lt;.
    fun cards() = all(dw.viewComponent).filterIsInstance<OperationCard>().map { card ->
      "${card.stepNumber} " + all(card).filterIsInstance<JLabel>()[1].text.replace(Regex("</?(html|b|br)>"), " ").trim()
    }
    fun rows() = editor.table.grid.model.rowCount
    // Lists, sorted, the Python globals whose names start with __dw_df_to_save.
    fun snapshots() = console.executeCommand("print(sorted(n for n in globals() if n.startswith('__dw_df_to_save')))")!!.trim()

    assertEquals("df = df[df['age'] > 30]", dw.addStep("age", "greater", "30"))
    // Ages over 30 are Ann 34, Cid 45, Fay 52, Gus 38 and Hal 61: five rows.
    assertEquals(5, rows())
    dw.addStep("age", "less", "40", "df = df[df['city'] == 'Oslo']")
    // The replaced code filters by city instead: of the five only Ann and Gus are in Oslo, and the
    // step shows as a Custom operation card.
    assertEquals(2, rows())
    dw.addStep("age", "less", "35")
    // Age under 35 leaves Ann.
    assertEquals(1, rows())
    assertEquals(listOf("1 Filter  'age' > 30", "2 Custom operation", "3 Filter  'age' &lt; 35"), cards())

    dw.deleteStep(2)
    // Deleting step 2 also drops step 3, so the grid is back at step 1's five rows and the next
    // step is numbered 2.
    assertEquals(5, rows())
    assertEquals("['__dw_df_to_save_0', '__dw_df_to_save_1']", snapshots())
    dw.addStep("city", "equals", "'Rome'")
    assertEquals("2 Filter  'city' == 'Rome'", cards()[1])
    // Fay and Hal are the Rome rows over 30.
    assertEquals(2, rows())
  }

  @Test
  fun `steps that change df in place leave the user's frame and earlier steps as they were`() {
    val dw = openWrangler(openTable())
    fun maxAge(frame: String) = console.executeCommand("print($frame['age'].max())")!!.trim()
    // The step sets df's age to 0 in place, yet people keeps its maximum age of 61.
    dw.addStep("age", "less", "0", "df['age'] = 0")
    assertEquals("61.0", maxAge("people"))
    dw.addStep("age", "less", "0", "df['age'] = 1")
    dw.deleteStep(2)
    // Deleting step 2 brings df back to step 1's result, so step 2's in-place change leaves no
    // trace.
    assertEquals("0", maxAge("df"))
    dw.deleteStep(1)
    dw.addStep("age", "less", "0", "df['age'] = 2")
    // After step 1 is deleted too, a new in-place step still leaves people unchanged.
    assertEquals("61.0", maxAge("people"))
  }

  companion object {
    const val KEY = "tables.datawrangler.show.internal.action"
    /**
     * Eight rows: Bob and Eve have no age, Cid has no city, and the ages run from 29 to 61.
     */
    const val CSV = "name,age,city\nAnn,34,Oslo\nBob,,Rome\nCid,45,\nDan,29,Oslo\nEve,,Paris\nFay,52,Rome\nGus,38,Oslo\nHal,61,Rome\n"
    val console = PythonConsole()
  }
}
