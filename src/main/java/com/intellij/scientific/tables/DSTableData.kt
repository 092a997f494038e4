package com.intellij.scientific.tables

import java.util.concurrent.ConcurrentHashMap

/** Names one table's data: a Python expression for a dynamic table, a file for a static one. */
data class DataId(val name: String)

/**
 * The cells of a table as text. [columns] and each row start with the [indexColumnCount] index columns (a pandas
 * frame's index), which are not columns of the data.
 */
class DSTableRawData(val id: DataId, val columns: List<String>, val rows: List<List<String>>, val indexColumnCount: Int)

/** Keeps the last data loaded for each id; a static table's data lives only here. */
class DSTableDataManager {
  private val data = ConcurrentHashMap<DataId, DSTableRawData>()

  operator fun get(id: DataId): DSTableRawData? = data[id]

  operator fun set(id: DataId, value: DSTableRawData) {
    data[id] = value
  }
}
