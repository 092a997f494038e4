/*
 * Builds the data-wrangler side view for a data grid: a header with a bold title and a hide
 * action, above a splitter with the summary group on top and the transformations panel below.
 * During construction the panel registers itself on the grid under DATA_WRANGLER_GRID_KEY, so
 * findDataWranglerMainPanel can recover it from any DataContext that carries that grid. Summary
 * operations are passed on to the summary group and its tree model. The companion supplies shared
 * builders for section headers and borderless scroll panes.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.RemovableView
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.OnePixelDivider
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_EMPTY
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_WIDTH
import com.intellij.scientific.py.tables.panel.datawrangler.actions.DSHideDataWranglerAction
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

class DataWranglerMainPanel(grid: DataGrid, val table: DSTableWithStatistics) : Disposable,
                                                                                RemovableView {
  /**
   * true stacks the two components vertically, and 0.33f gives the summary group about a third of
   * the height at start.
   */
  private val splitter = OnePixelSplitter(true, 0.33f)
  private val summaryGroup = SummaryGroupComponent(table)
  private val transformationsGroupComponent = TransformationsPanel(table).component
  /**
   * Read once at construction; it stays null if the table has no executor at that moment.
   */
  val commandExecutor: DSTableCommandExecutor? = table.getDSTableCommandExecutor()
  override val viewComponent: JComponent = JPanel(BorderLayout())

  init {
    val topPanelWithNameAndToolbar = createDWTopPanel()
    viewComponent.add(topPanelWithNameAndToolbar, BorderLayout.NORTH)
    splitter.divider.background = OnePixelDivider.BACKGROUND
    splitter.firstComponent = summaryGroup
    splitter.secondComponent = transformationsGroupComponent
    viewComponent.add(splitter)
    // Runs last in init, so lookups only find a fully built panel; a second panel built for the
    // same grid overwrites this entry.
    grid.putUserData(DATA_WRANGLER_GRID_KEY, this)
  }

  fun addNewSummary(settings: DSSummaryCreationSettings) {
    summaryGroup.addNewSummaryAndRepaint(settings)
  }

  fun deleteSummary(summaryName: String) {
    summaryGroup.deleteSummaryAndRepaint(summaryName)
  }

  fun setSummaryVisibleAndRepaint(summaryName: String, isVisible: Boolean){
    summaryGroup.setSummaryVisibleAndRepaint(summaryName, isVisible)
  }

  /**
   * These getters read straight from the summary group's tree model; nothing is cached in this
   * class.
   */
  fun getSummarySettings(summaryName: String): DSSummaryCreationSettings? {
    return summaryGroup.treeTable.summaryTreeModel.getSummarySettings(summaryName)
  }

  fun isSummaryVisible(summaryName: String): Boolean? {
    return summaryGroup.treeTable.summaryTreeModel.isSummaryVisible(summaryName)
  }

  fun getSummaryNames(): List<String> {
    return summaryGroup.treeTable.summaryTreeModel.getSummaryNames()
  }

  fun getNonDefaultSummaryNames(): List<String> {
    return summaryGroup.treeTable.summaryTreeModel.getNonDefaultSummaryNames()
  }

  override fun dispose() {
  }

  override fun onRemoved() {
  }

  private fun createDWTopPanel(): JPanel {
    val actionManager = ActionManager.getInstance()
    val dwTopPanelToolbar = actionManager.createActionToolbar("TransformToolbar",
                                                              DefaultActionGroup(
                                                                DSHideDataWranglerAction()),
                                                              true)

    // The left inset uses GAP_EMPTY while the other three use GAP_WIDTH.
    dwTopPanelToolbar.component.border = BorderFactory.createEmptyBorder(GAP_WIDTH, GAP_EMPTY, GAP_WIDTH, GAP_WIDTH)
    dwTopPanelToolbar.layoutPolicy = ActionToolbar.NOWRAP_LAYOUT_POLICY
    // Actions on this toolbar get their data context from viewComponent rather than from the
    // toolbar itself.
    dwTopPanelToolbar.targetComponent = viewComponent

    val topPanel = JPanel(BorderLayout()).apply {
      border = IdeBorderFactory.createBorder(SideBorder.BOTTOM)
    }
    // The bundle text is wrapped in HTML bold tags, which JBLabel renders as a bold title.
    val topPanelName = "<html><b>" + DSTableBundle.message(
      "ds.DataWrangler.main.panel.name") + "</b></html>"
    JBLabel(topPanelName).apply {
      border = BorderFactory.createEmptyBorder(GAP_WIDTH, GAP_WIDTH, GAP_WIDTH, GAP_WIDTH)
      topPanel.add(this, BorderLayout.WEST)
    }

    topPanel.add(dwTopPanelToolbar.component, BorderLayout.EAST)
    return topPanel
  }

  companion object {

    /**
     * Builds a transparent section header with a gray title on the left and a toolbar on the
     * right. The insets come from gapFromParentPanel with integer math: 10 gives top 5, left 15,
     * bottom 5, right 10, and 5 gives top 2, left 7, bottom 2, right 5.
     */
    fun createSummaryTransformationsTopPanel(topPanelTitleName: @NlsContexts.Label String,
                                             toolbarPlaceName: String,
                                             actionGroup: ActionGroup,
                                             gapFromParentPanel: Int): JPanel {
      val toolbar = ActionManager.getInstance().createActionToolbar(toolbarPlaceName, actionGroup, true)
      toolbar.component.border = null
      toolbar.layoutPolicy = ActionToolbar.NOWRAP_LAYOUT_POLICY

      val topPanelTitle = JBLabel(topPanelTitleName)

      topPanelTitle.foreground = JBColor.GRAY
      val topPanel = JPanel(BorderLayout())

      topPanel.isOpaque = false

      topPanel.border = BorderFactory.createEmptyBorder(gapFromParentPanel / 2,
                                                        (gapFromParentPanel * 1.5).toInt(),
                                                        gapFromParentPanel / 2,
                                                        gapFromParentPanel)

      // Here the header panel itself is the data-context source for the toolbar's actions.
      toolbar.targetComponent = topPanel

      topPanel.add(topPanelTitle, BorderLayout.WEST)

      topPanel.add(toolbar.component, BorderLayout.EAST)

      return topPanel
    }


    /**
     * The vertical bar appears only when needed and there is never a horizontal bar. The border is
     * cleared after both hooks because their base versions may install one, and updateUI runs
     * again on every look-and-feel change.
     */
    fun createScrollPane(panelToAdd: JPanel): JBScrollPane {
      return object : JBScrollPane(panelToAdd, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
        override fun setupCorners() {
          super.setupCorners()
          border = null

        }

        override fun updateUI() {
          super.updateUI()
          border = null
        }
      }
    }
  }
}

@JvmField
val DATA_WRANGLER_GRID_KEY = Key.create<DataWranglerMainPanel>("DATA_WRANGLER_GRID_KEY")

/**
 * Returns null when the context has no grid, or when no panel was registered on that grid.
 */
fun findDataWranglerMainPanel(context: DataContext): DataWranglerMainPanel? {
  val grid = context.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return null
  return DATA_WRANGLER_GRID_KEY.get(grid)
}
