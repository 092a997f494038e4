/*
 * Reads HTML table text with regular expressions rather than a parser. Rows are <tr> blocks, cells
 * are th or td elements, and cell text has its tags stripped, is trimmed and has a few entities
 * decoded. parseTableHtmlToFrameInfo reuses that parse to report the data columns and row count.
 */
package com.intellij.scientific.py.tables.commands

import com.intellij.scientific.tables.DSTableRawData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.DSDataFrameInfo

private val ROW = Regex("<tr[^>]*>(.*?)</tr>", RegexOption.DOT_MATCHES_ALL)
/**
 * The backreference makes a cell end only at the closing tag of its own kind, th or td.
 */
private val CELL = Regex("<(t[hd])[^>]*>(.*?)</\\1>", RegexOption.DOT_MATCHES_ALL)
private val TAG = Regex("<[^>]*>")
private val ENTITIES = mapOf("&lt;" to "<", "&gt;" to ">", "&quot;" to "\"", "&#39;" to "'", "&nbsp;" to " ", "&amp;" to "&")

/**
 * &amp; is decoded last, and mapOf keeps insertion order, so "&amp;lt;" becomes "&lt;" rather than
 * "<".
 */
private fun cellText(html: String): String = ENTITIES.entries.fold(html.replace(TAG, "").trim()) { text, (entity, char) -> text.replace(entity, char) }

/**
 * Reads an HTML table such as pandas' to_html() writes: the first row of the head (or of the table) names the
 * columns; the header cells that start each body row are index columns.
 */
fun parseTableHtmlToData(id: DataId, table: String): DSTableRawData {
  // Without "<tbody" this is empty, and then only the first row is treated as a header.
  val head = table.substringBefore("<tbody", "")
  val rows = ROW.findAll(table).map { row -> CELL.findAll(row.groupValues[1]).map { it.groupValues[1] to cellText(it.groupValues[2]) }.toList() }.toList()
  val header = rows.firstOrNull().orEmpty()
  // All rows before <tbody are dropped, and always at least one. With a named index, pandas writes
  // two head rows (column names, then index names); both are skipped, and only the first gives
  // column names.
  val body = rows.drop(maxOf(1, ROW.findAll(head).count()))
  // Index columns are counted from the leading th cells of the first body row. For example,
  // <th>0</th><td>5</td> gives 1; an empty body gives 0.
  val indexColumnCount = body.firstOrNull()?.takeWhile { it.first == "th" }?.size ?: 0
  return DSTableRawData(id, header.map { it.second }, body.map { row -> row.map { it.second } }, indexColumnCount)
}

/** The columns (without index columns) and the row count of an HTML table; an HTML table gives no column types. */
fun parseTableHtmlToFrameInfo(text: String): DSDataFrameInfo {
  val data = parseTableHtmlToData(DataId(""), text)
  val columns = data.columns.drop(data.indexColumnCount)
  return DSDataFrameInfo(columns, columns.map { "" }, data.rows.size, "")
}
