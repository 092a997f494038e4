/*
 * Checks, without running Python, the command text that the pandas and datasets providers build
 * for sorting and filtering, and how they turn the HTML of a describe result into per-column
 * statistics. Each assertion compares a whole generated string, so any change of spacing or
 * quoting in the providers shows here.
 */
package com.intellij.scientific.py.tables

import com.intellij.database.datagrid.GridColumn
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.providers.DsPandasDataFrameProvider
import com.intellij.scientific.py.tables.providers.PyDatasetProvider
import com.intellij.scientific.tables.api.FilterComparisonType
import com.intellij.scientific.tables.api.FilterComparisonType.*
import com.intellij.scientific.tables.api.FilterExpression.SingleExpression
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Path
import javax.swing.RowSorter.SortKey
import javax.swing.SortOrder

class ProviderCommandsTest {
  private val project = Project(Path.of("."))
  private val pandas = DsPandasDataFrameProvider(project)
  private val dataset = PyDatasetProvider(project)

  /**
   * Every filter in this class targets column "a".
   */
  private fun filter(condition: FilterComparisonType, value: String) = SingleExpression(GridColumn("a"), condition, value)

  @Test
  fun `sort keys shift by the index width and order reads as ascending or reverse`() {
    val keys = listOf(SortKey(1, SortOrder.ASCENDING), SortKey(3, SortOrder.DESCENDING))
    // Pandas subtracts the index width 1 from view columns 1 and 3, giving columns[0] and
    // columns[2], and maps ASCENDING and DESCENDING to True and False.
    assertEquals("df.sort_values(by=[df.columns[0], df.columns[2]], ascending=[True, False])", pandas.getSortingCommand("df", keys, listOf(), 1))
    // With width 0 the dataset keeps indices 1 and 3, and reverse is the negation of ascending.
    assertEquals("ds.sort(column_names=[ds.column_names[1], ds.column_names[3]], reverse=[False, True])", dataset.getSortingCommand("ds", keys, listOf(), 0))
    // Only key 3 DESCENDING remains; width 3 turns it into column_names[0] with reverse True.
    assertEquals("ds.sort(column_names=[ds.column_names[0]], reverse=[True])", dataset.getSortingCommand("ds", keys.drop(1), listOf(), 3))
    // No sort keys leave the bare frame name, with no sort call.
    assertEquals("df", pandas.getSortingCommand("df", listOf(), listOf(), 1))
  }

  @Test
  fun `filters compose per condition`() {
    assertEquals("df[df['a'] >= 3]", pandas.getFilteringCommand("df", filter(GREATER_OR_EQUAL, "3")))
    // Pandas has no CONTAINS filter and rejects it.
    assertThrows<IllegalArgumentException> { pandas.getFilteringCommand("df", filter(CONTAINS, "'x'")) }
    val expected = mapOf(IN to "x['a'] in [1]", NOT_IN to "x['a'] not in [1]", CONTAINS to "x['a'].find([1]) != -1",
                         STARTS_WITH to "x['a'].startswith([1])", ENDS_WITH to "x['a'].endswith([1])", NOT_EQUAL to "x['a'] != [1]")
    // The value "[1]" is pasted verbatim into a lambda over each row x.
    expected.forEach { (condition, command) -> assertEquals("ds.filter(lambda x: $command)", dataset.getFilteringCommand("ds", filter(condition, "[1]"))) }
    // A null filter returns the name unchanged.
    assertEquals("ds", dataset.getFilteringCommand("ds", null))
  }

  @Test
  fun `describe table gives missing counts and drops statistics that do not apply`() {
    val html = """<table><thead><tr><th></th><th>n</th><th>s</th></tr></thead><tbody>
      <tr><th>count</th><td>4.0</td><td>6</td></tr><tr><th>unique</th><td>NaN</td><td>2</td></tr>
      <tr><th>mean</th><td>1.5</td><td>NaN</td></tr></tbody></table>"""
    // The 6 is the row count, and Missing matches 6 minus count: n with count 4.0 gets 2 and s
    // with 6 gets 0. Missing comes first, and NaN cells (n's unique, s's mean) are dropped.
    val statistics = pandas.parseDescribeCommandResult(6, html)!!.associate { s -> s.columnName to s.columnStatistics.map { "${it.statisticsName}=${it.statisticsValue}" } }
    assertEquals(mapOf("n" to listOf("Missing=2", "count=4.0", "mean=1.5"), "s" to listOf("Missing=0", "count=6", "unique=2")), statistics)
    // The dataset provider gives no statistics for this table.
    assertNull(dataset.parseDescribeCommandResult(6, "<table><tr><th>a</th></tr><tr><td>1</td></tr></table>"))
  }
}
