/*
 * Fetches a table's rows for the grid. For a dynamic table with an executor it chains the
 * provider's commands: the filter command wraps the table expression, the sort command wraps that,
 * and the provider runs the result and parses the rows. A successful load replaces the manager's
 * data for the id. A static table, or one without an executor, gets whatever the manager holds,
 * which may be null. The getters give the loader, editor and panel the same collaborators.
 */
package com.intellij.scientific.tables;

import com.intellij.scientific.py.tables.providers.PyDevdTableDataProviderWithAdditionalData;
import com.intellij.scientific.tables.api.DSDataFrameInfo;
import com.intellij.scientific.tables.api.DSTableCommandExecutor;
import com.intellij.scientific.tables.api.FilterExpression;
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo;

import javax.swing.RowSorter;
import java.util.List;

/**
 * Gets a table's rows: from Python through the provider's filter and sort commands for a dynamic table, from the
 * data manager for a static one.
 */
public class DSTableDataRetrieverFromDataSourceImpl {
  private final DataId dataId;
  private final DSTableDataManager dataManager;
  private final String currentTableExpression;
  private final PyDevdTableDataProviderWithAdditionalData tableDataProvider;
  private final DSTableCommandExecutor executor;
  private final DSDataFrameInfo dataFrameInfo;
  private final boolean isDynamicTable;

  public DSTableDataRetrieverFromDataSourceImpl(DataId dataId, DSTableDataManager dataManager, String currentTableExpression,
                                                PyDevdTableDataProviderWithAdditionalData tableDataProvider, DSTableCommandExecutor executor,
                                                DSDataFrameInfo dataFrameInfo, DSTableEditorPanelInfo panelInfo, boolean isDynamicTable) {
    this.dataId = dataId;
    this.dataManager = dataManager;
    this.currentTableExpression = currentTableExpression;
    this.tableDataProvider = tableDataProvider;
    this.executor = executor;
    this.dataFrameInfo = dataFrameInfo;
    this.isDynamicTable = isDynamicTable;
  }

  public DataId getDataId() { return dataId; }

  public DSTableDataManager getDataManager() { return dataManager; }

  public String getCurrentTableExpression() { return currentTableExpression; }

  public PyDevdTableDataProviderWithAdditionalData getTableDataProvider() { return tableDataProvider; }

  public DSTableCommandExecutor getExecutor() { return executor; }

  public DSDataFrameInfo getDataFrameInfo() { return dataFrameInfo; }

  public boolean isDynamicTable() { return isDynamicTable; }

  /** The filtered rows in the order of the sort keys (whose columns count the index columns); null on failure. */
  public DSTableRawData retrieveData(FilterExpression filter,
                                               List<? extends RowSorter.SortKey> sortKeys,
                                               int indexColumnWidth) {
    // Filter and sort keys are not applied on this path, so a static table's rows keep the order
    // in which they were stored.
    if (!isDynamicTable || executor == null) return dataManager.get(dataId);
    String filtered = tableDataProvider.getFilteringCommand(currentTableExpression, filter);
    // The sort command wraps the filtered expression, so rows are filtered before they are sorted.
    // The keys are copied into an immutable list, and List.copyOf throws if any key is null.
    String sorted = tableDataProvider.getSortingCommand(filtered, List.copyOf(sortKeys), dataFrameInfo.getColumnNames(), indexColumnWidth);
    DSTableRawData data = tableDataProvider.loadTableData(executor, dataId, sorted);
    // A failed load leaves the last good data in the manager, while the caller still gets null.
    if (data != null) dataManager.set(dataId, data);
    return data;
  }
}
