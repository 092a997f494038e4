/*
 * Describes a table's columns and row count and holds its statistics, which load at most once on
 * an IO thread. The first request starts the load; later requests and awaits share the same
 * deferred result, which also fills tableStatisticsData.
 */
package com.intellij.scientific.tables.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** A table's shape and columns; [dataStatistics] is null where no statistics can be loaded (a static table). */
class DSDataFrameInfo(
  val columnNames: List<String>,
  val columnTypes: List<String>,
  val rows: Int,
  val name: String,
  val dataStatistics: DSDataStatistics? = null,
) {
  var tableType: DSTableDataType? = null
  var documentationUrl: String? = null

  /** The shape as the table shows it, e.g. "6 rows × 3 columns". */
  val dim: String get() = "$rows rows × ${columnNames.size} columns"
}

/** The per-column statistics, loaded once in the background after [request]. */
class DSDataStatistics(private val load: () -> List<ColumnDescriptionStatistics>?) {
  /**
   * Null until the first request and never changed after it, so a load that returns null or throws
   * is not repeated.
   */
  private var loading: Deferred<List<ColumnDescriptionStatistics>?>? = null

  var tableStatisticsData: List<ColumnDescriptionStatistics>? = null
    private set

  @Synchronized
  fun request(): Deferred<List<ColumnDescriptionStatistics>?> =
    loading ?: CoroutineScope(Dispatchers.IO).async { load().also { tableStatisticsData = it } }.also { loading = it }

  suspend fun await(): List<ColumnDescriptionStatistics>? = request().await()
}

class ColumnDescriptionStatistics(val columnName: String, val columnStatistics: List<Statistic>) {
  data class Statistic(val statisticsName: String, val statisticsValue: String)
}
