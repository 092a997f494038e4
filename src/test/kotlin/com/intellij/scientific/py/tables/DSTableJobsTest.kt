/*
 * Runs the table flow end to end against a live PythonConsole. A CSV written to the temp directory
 * is loaded into the Python variable t, as a pandas DataFrame or a datasets Dataset, and a
 * provider reads its frame info back. A DSTableFileEditor over a data retriever then shows it in a
 * grid, whose model the assertions read. The sort and filter case sets the grid's sort keys, then
 * a filter expression, and reloads rows, so each step sees the previous one's order. The static
 * HTML table needs no console: its parsed table data goes straight into a DSTableDataManager.
 */
package com.intellij.scientific.py.tables

import com.intellij.database.datagrid.GridColumn
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.providers.DsPandasDataFrameProvider
import com.intellij.scientific.py.tables.providers.PyDatasetProvider
import com.intellij.scientific.tables.DSTableDataManager
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.FilterComparisonType
import com.intellij.scientific.tables.api.FilterExpression.SingleExpression
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo
import com.intellij.scientific.tables.editor.DSTableFileEditor
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.jetbrains.python.console.PythonConsole
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.RowSorter.SortKey
import javax.swing.SortOrder

/** The table jobs as Main joins them: a CSV in the Python console opened in the table editor, and a static HTML table. */
class DSTableJobsTest {
  companion object {
    /**
     * One console serves every test in the class and is closed once after all of them, so Python
     * variables such as t carry over and each test reassigns t before using it.
     */
    private val console = PythonConsole()
    /**
     * Six rows: Bob and Finn have no age, so age has two missing values and pandas reads it as
     * floats; Anna, Dan and Finn are in Berlin.
     */
    private const val CSV = "name,age,city\nAnna,34,Berlin\nBob,,Paris\nCara,29,Oslo\nDan,41,Berlin\nEve,23,Rome\nFinn,,Berlin\n"

    @JvmStatic
    @AfterAll
    fun close() = console.close()
  }

  @TempDir
  lateinit var dir: Path

  private fun open(dataset: Boolean): DSTableWithStatistics {
    val csv = Files.writeString(dir.resolve("people.csv"), CSV)
    val project = Project(dir)
    val provider = if (dataset) PyDatasetProvider(project) else DsPandasDataFrameProvider(project)
    console.executeCommand(if (dataset) "from datasets import Dataset\nt = Dataset.from_csv('$csv')" else "import pandas\nt = pandas.read_csv('$csv')")
    val panelInfo = DSTableEditorPanelInfo(JPanel(), null, "t", false, null, project, false, false, true, false, null)
    val info = provider.loadDynamicTableDataFrameInfo(console, "t", "t")
    // The console is passed so the retriever can run commands on t; the static table below passes
    // null instead.
    return DSTableFileEditor(panelInfo, DSTableDataRetrieverFromDataSourceImpl(DataId("t"), DSTableDataManager(), "t", provider, console, info, panelInfo, true)).table
  }

  /**
   * Reads one column in the model's row order; a name the model lacks makes findColumn give -1,
   * which this grid's model turns into a list of nulls rather than an exception.
   */
  private fun DSTableWithStatistics.column(name: String) =
    (0 until grid.model.rowCount).map { grid.model.getValueAt(it, grid.model.findColumn(name)) }

  private fun openSortFilter(dataset: Boolean, filterCondition: FilterComparisonType, filterValue: String) {
    val table = open(dataset)
    val info = table.tableDataRetrieverFromDataSource!!.dataFrameInfo
    assertEquals(listOf("name", "age", "city"), info.columnNames)
    assertEquals("6 rows × 3 columns", info.dim)
    assertEquals(listOf("Anna", "Bob", "Cara", "Dan", "Eve", "Finn"), table.column("name"))
    // Waits on the deferred statistics, then keeps each column's "Missing" value; first throws if
    // a column has no such entry.
    val missing = runBlocking { info.dataStatistics!!.await() }!!.associate { s -> s.columnName to s.columnStatistics.first { it.statisticsName == "Missing" }.statisticsValue }
    assertEquals(mapOf("name" to "0", "age" to "2", "city" to "0"), missing)

    // A header click sets the grid's sort keys; view column 2 is "age" behind a pandas index column, "city" in a dataset.
    table.grid.table.rowSorter.sortKeys = listOf(SortKey(2, SortOrder.DESCENDING))
    // Pandas age descending gives 41, 34, 29 and 23 with both NaN rows last; the dataset sorts by
    // city, so the three Berlin rows come last.
    assertEquals(if (dataset) listOf("Rome", "Paris", "Oslo", "Berlin", "Berlin", "Berlin") else listOf("41.0", "34.0", "29.0", "23.0", "NaN", "NaN"),
                 table.column(if (dataset) "city" else "age"))

    table.filterExpression = SingleExpression(GridColumn("city"), filterCondition, filterValue)
    table.loader.loadRows()
    // Only Berlin rows remain: pandas keeps the age order Dan 41, Anna 34, Finn NaN, while the
    // dataset's tied Berlin rows stay in CSV order.
    assertEquals(if (dataset) listOf("Anna", "Dan", "Finn") else listOf("Dan", "Anna", "Finn"), table.column("name"))
  }

  /**
   * The filter value is Python source, so pandas EQUAL gets a quoted string and the dataset below
   * gets IN with a list literal.
   */
  @Test
  fun `pandas frame opens with statistics, sorts by a header and filters`() = openSortFilter(false, FilterComparisonType.EQUAL, "'Berlin'")

  @Test
  fun `dataset opens with statistics, sorts by a header and filters`() = openSortFilter(true, FilterComparisonType.IN, "['Berlin']")

  @Test
  fun `html table opens as a static table`() {
    // Prints to_html of a two-row frame whose column name holds an ampersand that HTML escapes and
    // whose None cell prints as "None".
    val html = console.executeCommand("import pandas\nprint(pandas.DataFrame({'a': [1, 2], 'b & c': ['x', None]}).to_html())")!!
    val project = Project(dir)
    val provider = DsPandasDataFrameProvider(project)
    // The parsed data is stored under the same DataId("h") the retriever is given, and no console
    // is passed, so rows come only from the manager.
    val manager = DSTableDataManager().apply { set(DataId("h"), provider.parseStaticTableToTableData(DataId("h"), html)) }
    val panelInfo = DSTableEditorPanelInfo(JPanel(), null, "h", false, null, project, false, false, true, false, null)
    val info = provider.parseStaticTableToFrameInfo(html)
    assertEquals(listOf("a", "b & c"), info.columnNames)
    val table = DSTableFileEditor(panelInfo, DSTableDataRetrieverFromDataSourceImpl(DataId("h"), manager, "h", provider, null, info, panelInfo, false)).table
    // The first, empty header is the frame's index column, and the ampersand comes back unescaped.
    assertEquals(listOf("", "a", "b & c"), (0 until table.grid.model.columnCount).map { table.grid.model.getColumnName(it) })
    assertEquals(listOf("x", "None"), table.column("b & c"))
  }
}
