/*
 * Keeps a data-wrangling session as numbered steps. Each step pairs a table data retriever with
 * the Python variable that holds that step's frame snapshot. initialStep must run first to record
 * step 0. addNewStep then runs transformation code on the working variable df, snapshots it as
 * __dw_df_to_save_N and switches the table to a new retriever. revert points df back at a chosen
 * snapshot, drops every later step in Python and in the map, and restores that step's retriever.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.scientific.py.tables.panel.statistics.PyStatisticsTableHeader
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import kotlinx.coroutines.launch
import javax.swing.JPanel

class DWTransformationsStorage(val executor: DSTableCommandExecutor) {

  private var initialStepNumber: Int = 0
  /**
   * Maps step number to step data. Keys stay contiguous from 0 because revert only removes the
   * tail, which lets addNewStep use the map size as the next number.
   */
  private val myStorage = HashMap<Int, OneTransformationStepData>()

  /**
   * The project comes from the current data context, and the !! throws at construction if there is
   * none.
   */
  private val project = CommonDataKeys.PROJECT.getData(DataManager.getInstance().dataContext)!!
  private val panelInfo = DSTableEditorPanelInfo(JPanel(), null, null, false, null, project, false, false, true, false, null)

  fun initialStep(table: DSTableWithStatistics) {
    val tableDataRetrieverFromDataSource = table.loader.tableDataRetrieverFromDataSource!!
    val tableVariableNameFromEditing = tableDataRetrieverFromDataSource.currentTableExpression
    val initialStepData = OneTransformationStepData(
      tableDataRetrieverFromDataSource,
      tableVariableNameFromEditing,
    )

    val tableVariableName = initialStepData.internalTableVariableName

    // The Python variable df is the working frame that transformations change: a copy, so the
    // user's own frame stays as it was. copy.copy copies a pandas frame deeply and takes any other
    // frame type too.
    this.executeMainCommand("df = __import__('copy').copy($tableVariableName)")
    val toSaveExpression = "__dw_df_to_save_$initialStepNumber = $tableVariableName"
    this.executeMainCommand(toSaveExpression)

    myStorage[initialStepNumber] = initialStepData
  }

  private fun executeMainCommand(command: String) {
    this.executor.executeCommand(command)
  }

  private fun saveInPython(newStepNumber: Int): String {
    val internalVariableName = "__dw_df_to_save_$newStepNumber"
    val toSaveNewDFCommand = "$internalVariableName = __import__('copy').copy(df)"
    executeMainCommand(toSaveNewDFCommand)
    return internalVariableName
  }

  fun addNewStep(transformationCode: String, table: DSTableWithStatistics) {

    val prevStatHeaderMode = table.statisticsHeader?.statisticsPanelMode ?: StatisticsPanelMode.OFF

    // After initialStep the size is 1, so the first new step is 1 and its predecessor is 0. Before
    // initialStep, myStorage[-1] is null and the !! throws.
    val newStepNumber = myStorage.size
    val previousStepNumber = newStepNumber - 1
    val expressionNew = "df"
    val previousStepTableDataRetriever = myStorage[previousStepNumber]!!.tableDataRetriever

    // The code must change df before saveInPython copies it, or the snapshot would hold the
    // previous frame.
    executeMainCommand(transformationCode)
    val newStepInternalName = saveInPython(newStepNumber)

    val newTableDataRetriever = getDataForNewTable(previousStepTableDataRetriever, expressionNew, table, prevStatHeaderMode)

    myStorage[newStepNumber] = OneTransformationStepData(
      newTableDataRetriever,
      newStepInternalName,
    )
  }

  private fun getDataForNewTable(previousStepTableDataRetrieverFromDataSource: DSTableDataRetrieverFromDataSourceImpl,
                                 expressionNew: String,
                                 table: DSTableWithStatistics,
                                 prevStatHeaderMode: StatisticsPanelMode): DSTableDataRetrieverFromDataSourceImpl {

    // Frame info is loaded for the expression df, so it describes the frame that was just
    // transformed.
    val newDataFrameInfo = previousStepTableDataRetrieverFromDataSource.tableDataProvider.loadDynamicTableDataFrameInfo(
      executor,
      expressionNew,
      ""
    )

    val newTableDataRetrieverFromDataSource = DSTableDataRetrieverFromDataSourceImpl(
      previousStepTableDataRetrieverFromDataSource.dataId,
      previousStepTableDataRetrieverFromDataSource.dataManager,
      expressionNew,
      previousStepTableDataRetrieverFromDataSource.tableDataProvider,
      executor,
      newDataFrameInfo,
      panelInfo,
      true,
    )
    // The table switches to the new retriever at once, before its statistics finish loading.
    table.loader.tableDataRetrieverFromDataSource = newTableDataRetrieverFromDataSource

    // The header is turned off here. The coroutine below waits for the statistics, then refreshes
    // the headers and sets the earlier mode back.
    newDataFrameInfo.dataStatistics?.request()
    table.statisticsHeader?.statisticsPanelMode = StatisticsPanelMode.OFF
    // Restore the statistics header mode once the new statistics are loaded
    table.scope.launch {
      newDataFrameInfo.dataStatistics?.await()

      val header = getDsStatisticsHeaders(table)

      if (header != null) {
        header.updateHeaders(newTableDataRetrieverFromDataSource)
        table.statisticsHeader?.statisticsPanelMode = prevStatHeaderMode
      }
      else {
        // A header of any type other than PyStatisticsTableHeader ends the coroutine with an
        // IllegalStateException and leaves the header off.
        error("Updating Statistics Header has failed")
      }
    }

    return newTableDataRetrieverFromDataSource
  }

  /**
   * With steps 0 to 3, revert(1) deletes the snapshots of steps 2 and 3 and their entries, leaving
   * size 2, so the next addNewStep reuses number 2.
   */
  fun revert(stepNumberToRestore: Int, table: DSTableWithStatistics, source: GridRequestSource) {
    if (!myStorage.containsKey(stepNumberToRestore)) {
      throw Error("Wrong argument")
    }

    // df is set to a copy of the saved snapshot for that step, so later steps leave the snapshot alone.
    val command = "df = __import__('copy').copy(${myStorage[stepNumberToRestore]?.internalTableVariableName})"
    executeMainCommand(command)

    val size = myStorage.size
    // Only steps after the restored one are dropped, and its own snapshot survives so it can be
    // reverted to again.
    for (curStep in stepNumberToRestore + 1..<size) {
      if (myStorage.containsKey(curStep)) {
        val internalVariableName = myStorage[curStep]?.internalTableVariableName
        executeMainCommand("del $internalVariableName")
        myStorage.remove(curStep)
      }
    }

    val stepToRestoreData = myStorage[stepNumberToRestore] ?: return

    // The saved retriever is reused as it is, not rebuilt as in addNewStep.
    table.loader.tableDataRetrieverFromDataSource = stepToRestoreData.tableDataRetriever

    val prevStatHeaderMode = table.statisticsHeader?.statisticsPanelMode ?: StatisticsPanelMode.OFF

    table.statisticsHeader?.statisticsPanelMode = StatisticsPanelMode.OFF

    val dsStatisticsHeaders = getDsStatisticsHeaders(table)

    // Unlike addNewStep, the header refresh here is synchronous, so the earlier mode is restored
    // right after it.
    if (dsStatisticsHeaders != null)
      dsStatisticsHeaders.updateHeaders(stepToRestoreData.tableDataRetriever)
    else println("FAILED")

    table.statisticsHeader?.statisticsPanelMode = prevStatHeaderMode

    table.loader.loadAndSetColumns(source)
  }

  private fun getDsStatisticsHeaders(table: DSTableWithStatistics) =
    table.statisticsHeader as? PyStatisticsTableHeader

}
