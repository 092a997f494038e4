/*
 * Keeps the text cells of each table under its id, in a map that many threads may read and write.
 * The retriever stores each successful dynamic load here and reads a static table's data back from
 * it.
 */
package com.intellij.scientific.tables

import java.util.concurrent.ConcurrentHashMap

/** Names one table's data: a Python expression for a dynamic table, a file for a static one. */
data class DataId(val name: String)

/** A table's cells as text; [columns] and rows start with [indexColumnCount] index columns. */
class DSTableRawData(val id: DataId, val columns: List<String>, val rows: List<List<String>>, val indexColumnCount: Int)

/** The last data loaded for each id; a static table's only data. */
class DSTableDataManager {
  private val data = ConcurrentHashMap<DataId, DSTableRawData>()

  operator fun get(id: DataId): DSTableRawData? = data[id]

  operator fun set(id: DataId, value: DSTableRawData) {
    data[id] = value
  }
}
