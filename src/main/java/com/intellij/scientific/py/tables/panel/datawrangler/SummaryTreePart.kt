/*
 * Builds a two-level tree-table model of data summaries, with one root holding a whole-table
 * result and one child node per data-frame column holding that column's result. The factory's
 * subclass runs a summarize command for each column and one for the whole table through the
 * table's command executor. It keys the trimmed outputs by tree node, then attaches the column
 * nodes under the root, and getValueAt reads the text back for rendering.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.py.tables.commands.DSTableCommands
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.tree.BaseTreeModel
import com.intellij.ui.treeStructure.treetable.TreeTableModel

import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

abstract class SummaryTreePart(
    val table: DSTableWithStatistics
) : BaseTreeModel<DefaultMutableTreeNode>(), TreeTableModel {

    abstract val summaryName: String
    protected abstract val summaryRoot: SummaryTreeRootNode

    override fun getRoot(): DefaultMutableTreeNode = summaryRoot

    /**
     * Column 0 reports TreeTableModel so the tree-table draws the hierarchy there; column 1
     * reports CellContent so the renderer registered for that class draws the values.
     */
    override fun getColumnClass(column: Int): Class<*> =
        if (column == 0) TreeTableModel::class.java else CellContent::class.java

    override fun getColumnCount(): Int = 2

    override fun getColumnName(column: Int): String = ""

    override fun isCellEditable(node: Any?, column: Int): Boolean = false

    override fun setValueAt(aValue: Any?, node: Any?, column: Int) {}

    override fun setTree(tree: JTree?) {}

    /**
     * Only the root has children and every other node is a leaf, so the tree is never deeper than
     * two levels.
     */
    override fun getChildren(parent: Any?): List<DefaultMutableTreeNode> =
        if (parent == summaryRoot) {
            summaryRoot.children()
                .toList()
                .filterIsInstance<DefaultMutableTreeNode>()
        } else {
            emptyList()
        }

    /**
     * Needs summaryData already filled; the root is itself a key there (it carries the total) and
     * is skipped so it is not added under itself.
     */
    fun addColumnsSummaryToRoot() {
        for (node in summaryData.keys) {
            if (node != summaryRoot) {
                summaryRoot.add(node)
            }
        }
    }

    protected abstract val summaryData: Map<DefaultMutableTreeNode, Any>

    abstract fun computeSummaryData(): Map<DefaultMutableTreeNode, Any>

    var summarySettings: DSSummaryCreationSettings? = null
    var isShown: Boolean = true

    companion object {
        fun createNewTreeFromSettings(table: DSTableWithStatistics, settings: DSSummaryCreationSettings): SummaryTreePart{
            return object : SummaryTreePart(table) {
                /**
                 * Names the table in generated commands, falling back to "df" when there is no
                 * retriever or no current expression.
                 */
                private val tableVariable =
                    table.tableDataRetrieverFromDataSource?.getCurrentTableExpression() ?: "df"

                override val summaryName: String
                override val summaryRoot: SummaryTreeRootNode
                override val summaryData: Map<DefaultMutableTreeNode, String>

                /**
                 * Order matters: the root must exist before computeSummaryData uses it as the
                 * total's key, and the data must exist before its nodes are attached.
                 */
                init {
                    summaryName = settings.nameProperty.get()
                    summaryRoot = SummaryTreeRootNode(summaryName, this)
                    summaryData = computeSummaryData()
                    summarySettings = settings
                    addColumnsSummaryToRoot()
                }

                override fun getValueAt(node: Any?, column: Int): CellContent {
                    return when (node) {
                        // The root's total is drawn in normal text and column values greyed; a
                        // node absent from the map shows an empty string.
                        summaryRoot -> CellContent(summaryData.getOrDefault(node, ""), false)
                        is DefaultMutableTreeNode -> CellContent(summaryData.getOrDefault(node, ""), true)
                        else -> CellContent()
                    }
                }

                override fun computeSummaryData(): Map<DefaultMutableTreeNode, String> {
                    val tableDataRetrieverFromDataSource = table.tableDataRetrieverFromDataSource
                    val dataFrameInfo = tableDataRetrieverFromDataSource?.dataFrameInfo
                    if (dataFrameInfo != null) {
                        val executeCommand = table.dsTableCommandExecutor
                        // One command per column, in column order; a missing executor or a null
                        // output becomes the not-shown marker.
                        val columnsSummary = dataFrameInfo.columnNames.associate{ columnName ->
                            val columnSummaryItem = executeCommand
                                ?.executeCommand(DSTableCommands.commandTemplate(tableVariable, DSTableCommands.commandColumnSummarize(settings, columnName)))
                                ?.trim()
                            // A fresh node per column, so two columns with the same name still
                            // give two separate keys.
                            val nodeName = DefaultMutableTreeNode(columnName)
                            nodeName to (columnSummaryItem ?: VALUE_NOT_TO_SHOW)
                        }.filter {
                            // Drops columns whose output equals the marker and columns with an
                            // empty name.
                            it.value != VALUE_NOT_TO_SHOW && it.key.userObject.toString().isNotEmpty()
                        }

                        val totalSummary = executeCommand
                            ?.executeCommand(DSTableCommands.commandTemplate(tableVariable, DSTableCommands.commandTotalSummarize(settings)))
                            ?.trim().let{
                                // The root entry is always kept: a null or marker result becomes
                                // "". With columns a and b where only a returns text, the map
                                // holds a's node and the root.
                                if (it == null || it == VALUE_NOT_TO_SHOW) "" else it
                            }
                        return columnsSummary + (summaryRoot to totalSummary)
                    } else {
                        // With no data-frame info the root gets no children and its own cell is
                        // empty.
                        return emptyMap()
                    }
                }
            }
        }

        val VALUE_NOT_TO_SHOW = DSTableBundle.message("ds.DataWrangler.summary.new.summary.column.not.shown")
    }
}
