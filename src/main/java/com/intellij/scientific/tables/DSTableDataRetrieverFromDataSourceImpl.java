package com.intellij.scientific.tables;

import com.intellij.scientific.py.tables.providers.PyDevdTableDataProviderWithAdditionalData;
import com.intellij.scientific.tables.api.DSDataFrameInfo;
import com.intellij.scientific.tables.api.DSTableCommandExecutor;
import com.intellij.scientific.tables.api.FilterExpression;
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

  public DSTableDataRetrieverFromDataSourceImpl(@NotNull DataId dataId,
                                                @NotNull DSTableDataManager dataManager,
                                                @NotNull String currentTableExpression,
                                                @NotNull PyDevdTableDataProviderWithAdditionalData tableDataProvider,
                                                @Nullable DSTableCommandExecutor executor,
                                                @NotNull DSDataFrameInfo dataFrameInfo,
                                                @NotNull DSTableEditorPanelInfo panelInfo,
                                                boolean isDynamicTable) {
    this.dataId = dataId;
    this.dataManager = dataManager;
    this.currentTableExpression = currentTableExpression;
    this.tableDataProvider = tableDataProvider;
    this.executor = executor;
    this.dataFrameInfo = dataFrameInfo;
    this.isDynamicTable = isDynamicTable;
  }

  public @NotNull DataId getDataId() { return dataId; }

  public @NotNull DSTableDataManager getDataManager() { return dataManager; }

  public @NotNull String getCurrentTableExpression() { return currentTableExpression; }

  public @NotNull PyDevdTableDataProviderWithAdditionalData getTableDataProvider() { return tableDataProvider; }

  public @Nullable DSTableCommandExecutor getExecutor() { return executor; }

  public @NotNull DSDataFrameInfo getDataFrameInfo() { return dataFrameInfo; }

  public boolean isDynamicTable() { return isDynamicTable; }

  /**
   * The rows with the filter applied and in the order of the sort keys, whose columns count the
   * {@code indexColumnWidth} index columns first; null when Python gives nothing.
   */
  public @Nullable DSTableRawData retrieveData(@Nullable FilterExpression filter,
                                               @NotNull List<? extends RowSorter.SortKey> sortKeys,
                                               int indexColumnWidth) {
    if (!isDynamicTable || executor == null) return dataManager.get(dataId);
    String filtered = tableDataProvider.getFilteringCommand(currentTableExpression, filter);
    String sorted = tableDataProvider.getSortingCommand(filtered, List.copyOf(sortKeys), dataFrameInfo.getColumnNames(), indexColumnWidth);
    DSTableRawData data = tableDataProvider.loadTableData(executor, dataId, sorted);
    if (data != null) dataManager.set(dataId, data);
    return data;
  }
}
