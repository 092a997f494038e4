/*
 * Puts a data grid with a statistics header into a panel and ties the pair to a loader. The
 * constructor sets the header's mode from the panel info, takes the first filter, wires sort
 * changes to a row reload and runs the first load; later filter changes take effect on the next
 * load. Actions reach the table and its grid through the data it provides. Disposing cancels the
 * Swing-thread scope that statistics updates run in, and the grid is disposed with the table.
 */
package com.intellij.scientific.tables.panel;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.run.ui.DataGridRequestPlace;
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode;
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsTableHeader;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.util.Disposer;
import com.intellij.scientific.py.tables.panel.statistics.PyStatisticsTableHeader;
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl;
import com.intellij.scientific.tables.api.DSTableCommandExecutor;
import com.intellij.scientific.tables.api.FilterExpression;
import com.intellij.scientific.tables.editor.DSTableEditorPanelInfo;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.SupervisorKt;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.util.concurrent.Executor;

/** A data grid with a statistics header; sorting and filtering load through the loader. */
public class DSTableWithStatistics extends JPanel implements UiDataProvider, Disposable {
  private final DataGrid grid;
  private final StatisticsTableHeader statisticsHeader;
  private final DSTableLoader loader;
  /** Runs on the Swing thread; ends when the table is disposed. */
  private final CoroutineScope scope =
    CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(ExecutorsKt.from((Executor)SwingUtilities::invokeLater)));
  private FilterExpression filterExpression;

  public DSTableWithStatistics(DSTableEditorPanelInfo panelInfo, DSTableDataRetrieverFromDataSourceImpl retriever) {
    super(new BorderLayout());
    grid = new DataGrid(panelInfo.getProject());
    Disposer.register(this, grid);
    statisticsHeader = new PyStatisticsTableHeader(grid);
    statisticsHeader.setStatisticsPanelMode(panelInfo.getShowStatistics() ? StatisticsPanelMode.DETAILED : StatisticsPanelMode.OFF);
    filterExpression = panelInfo.getFilter();
    loader = new DSTableLoader(this, retriever);
    // Wired before the first load, so every later sort change reloads the rows with the grid's new
    // keys.
    grid.setOnSortChanged(loader::loadRows);
    add(grid.getPanel());
    // Runs last because the loader reads the grid, the filter and the header from this table, so
    // all three must already be set.
    loader.loadAndSetColumns(new GridRequestSource(new DataGridRequestPlace(grid)));
  }

  public DataGrid getGrid() { return grid; }

  public DSTableLoader getLoader() { return loader; }

  public StatisticsTableHeader getStatisticsHeader() { return statisticsHeader; }

  public CoroutineScope getScope() { return scope; }

  public DSTableDataRetrieverFromDataSourceImpl getTableDataRetrieverFromDataSource() {
    return loader.getTableDataRetrieverFromDataSource();
  }

  public DSTableCommandExecutor getDSTableCommandExecutor() {
    DSTableDataRetrieverFromDataSourceImpl retriever = getTableDataRetrieverFromDataSource();
    // Null both when no retriever is set and when the retriever has no executor.
    return retriever == null ? null : retriever.getExecutor();
  }

  public FilterExpression getFilterExpression() { return filterExpression; }

  /** Applied on the next load. */
  public void setFilterExpression(FilterExpression filterExpression) { this.filterExpression = filterExpression; }

  @Override
  public void uiDataSnapshot(DataSink sink) {
    sink.set(DSTablePanelKt.DS_TABLE_DATA_KEY, this);
    sink.set(DatabaseDataKeys.DATA_GRID_KEY, grid);
  }

  @Override
  public void dispose() {
    CoroutineScopeKt.cancel(scope, null);
  }
}
