/*
 * Shows one table as an IDE file editor. The panel gets a border layout with the statistics table
 * in the centre and the toolbar above it, and the table is disposed with the editor. The editor
 * keeps no state, is never modified and is always valid. Its name is the panel info's table name,
 * else the data frame's name, else empty.
 */
package com.intellij.scientific.tables.editor

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** The editor of one table: the panel of [panelInfo] with a [DSTableWithStatistics] over the retriever's data. */
class DSTableFileEditor(private val panelInfo: DSTableEditorPanelInfo, retriever: DSTableDataRetrieverFromDataSourceImpl) :
  UserDataHolderBase(), FileEditor {
  val table = DSTableWithStatistics(panelInfo, retriever)

  init {
    panelInfo.panel.layout = BorderLayout()
    panelInfo.panel.add(table)
    // The toolbar's actions (plugin.xml's DSTableEditorToolbar group) act on this table.
    val actionManager = ActionManager.getInstance()
    val toolbar = actionManager.createActionToolbar("DSTableEditor", actionManager.getAction("DSTableEditorToolbar") as ActionGroup, true)
    // Targeting the table lets the toolbar's actions find it, and its grid, through the data the
    // table provides.
    toolbar.targetComponent = table
    panelInfo.panel.add(toolbar.component, BorderLayout.NORTH)
    // Registering the table as this editor's child disposes it when the editor is disposed, which
    // cancels the table's coroutines.
    Disposer.register(this, table)
  }

  override fun getComponent(): JComponent = panelInfo.panel
  override fun getPreferredFocusedComponent(): JComponent = table.grid.table
  override fun getName(): String = panelInfo.tableName ?: table.tableDataRetrieverFromDataSource?.dataFrameInfo?.name ?: ""
  override fun getFile(): VirtualFile? = panelInfo.file
  override fun setState(state: FileEditorState) {}
  override fun isModified(): Boolean = false
  override fun isValid(): Boolean = true
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun dispose() {}
}
