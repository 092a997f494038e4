/*
 * Holds a summary tree model and the Swing tree-table that displays it. Each change is delegated
 * to SummaryTreeModel and followed by building a new JBTreeTable, so callers must re-read
 * myTreeTable after every change rather than keep the old component.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBTreeTable

import javax.swing.JTable
import javax.swing.SwingConstants

class SummaryTreeTable(val table: DSTableWithStatistics) {

    val summaryTreeModel = SummaryTreeModel(table)

    var myTreeTable: JBTreeTable = createTreeTable()

    private fun createTreeTable(): JBTreeTable {
        // Sets the field as well as returning it, and registers the renderer on each new instance
        // so every rebuild keeps the same cell look.
        myTreeTable = JBTreeTable(summaryTreeModel)
        myTreeTable.setDefaultRenderer(CellContent::class.java, object : ColoredTableCellRenderer() {
            override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
                // Values of other types leave the cell blank.
                if (value !is CellContent) return

                // Grey marks per-column values and normal text the root's total, following the
                // flag set in getValueAt.
                append(value.displayedText, if (value.isGrey) SimpleTextAttributes.GRAYED_ATTRIBUTES else SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES)
                setTextAlign(SwingConstants.RIGHT)
            }
        })
        return myTreeTable
    }

    fun addNewSummary(settings: DSSummaryCreationSettings) {
        summaryTreeModel.addSummaryTreeModel(SummaryTreePart.createNewTreeFromSettings(table, settings))
        myTreeTable = createTreeTable()
    }

    fun deleteSummary(summaryName: String) {
        summaryTreeModel.deleteSummaryTreeModel(summaryName)
        myTreeTable = createTreeTable()
    }


    /**
     * This function adds one tree to the SummaryTreeModel. removing all the others that already exist
     * expand = true means expands the first level
     */
    fun replaceWithOneTree(settings: DSSummaryCreationSettings, expand: Boolean = true) {
        summaryTreeModel.replaceWithOneSummaryTreeModel(SummaryTreePart.createNewTreeFromSettings(table, settings))
        myTreeTable = createTreeTable()
        // Expansion happens after the rebuild, since state on the previous tree-table is discarded
        // with it.
        if (expand) myTreeTable.tree.expandRow(0)
    }

    fun setSummaryVisible(summaryName: String, isVisible: Boolean) {
        summaryTreeModel.setSummaryVisible(summaryName, isVisible)
        myTreeTable = createTreeTable()
    }
}
