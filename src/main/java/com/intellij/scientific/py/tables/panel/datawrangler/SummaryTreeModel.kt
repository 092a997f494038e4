/*
 * A read-only, two-column tree model for the summary tree table. A fixed root node holds one child
 * per shown SummaryTreePart: the three built-in parts come first, then one part per Python script
 * in the custom summary directory. Below that root, value and child lookups find the part that
 * owns a node through the node's own root and delegate to that part. Deletion, visibility and
 * settings lookups match parts by summaryName.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.tree.BaseTreeModel
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.jetbrains.python.PythonFileType

import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

class SummaryTreeModel(table: DSTableWithStatistics) : BaseTreeModel<DefaultMutableTreeNode>(), TreeTableModel {

  private val myRoot: DefaultMutableTreeNode = DefaultMutableTreeNode("StatisticRoot")
  private val mySummaryStatistics: MutableList<SummaryTreePart> = mutableListOf()

  private val summaryListOfTree: List<SummaryTreePart> = listOf(
    DataShapeSummaryTreePart("Data Shape", table),
    ColumnsSummaryTreePart("Columns", table),
    MissingValuesSummaryTreePart("Missing Values", table)
  )

  init {
    summaryListOfTree.forEach(::addSummaryTreeModel)
    this.getSummarySettingsFromScripts().forEach { setting ->
      this.addSummaryTreeModel(
        SummaryTreePart.createNewTreeFromSettings(table, setting)
      )
    }
  }

  /**
   * Returns an empty list when the directory cannot be found. Each Python file becomes one
   * settings object, named after the file without its extension and holding the file text as its
   * summary code. Any other file is skipped. For example, analysis.py gives a summary named
   * analysis.
   */
  private fun getSummarySettingsFromScripts(): List<DSSummaryCreationSettings> {
    val pathToDir = SummaryScripts.getSummaryScriptDirectory() ?: return listOf()
    val directory = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(pathToDir) ?: return listOf()
    val result = mutableListOf<DSSummaryCreationSettings>()
    for (childFile in directory.children) {
      val settings = DSSummaryCreationSettings()
      if (childFile.fileType !is PythonFileType) continue
      settings.nameProperty.set(childFile.nameWithoutExtension)
      settings.codeForSummarizeProperty.set(VirtualFileUtil.readText(childFile))
      result.add(settings)
    }
    return result
  }

  fun getSummaryNames(): List<String> = mySummaryStatistics.map { s -> s.summaryName }

  /**
   * Only parts that carry summary settings are counted, so parts built without settings are left
   * out.
   */
  fun getNonDefaultSummaryNames() = mySummaryStatistics.filter { s -> s.summarySettings != null }.map { s -> s.summaryName }

  /**
   * Walks up to the node's tree root. Returns null when the argument is not a
   * DefaultMutableTreeNode or its root is not a SummaryTreeRootNode, as with myRoot itself.
   */
  private fun getModelFromNode(parent: Any?): SummaryTreePart? {
    return ((parent as? DefaultMutableTreeNode)?.root as? SummaryTreeRootNode)?.myTree
  }

  override fun getRoot(): Any {
    return myRoot
  }

  override fun getColumnCount() = 2
  override fun getColumnName(column: Int) = ""
  override fun getColumnClass(column: Int): Class<*> = if (column == 0) SummaryTreePart::class.java else CellContent::class.java

  override fun getValueAt(node: Any?, column: Int): Any {
    val model = getModelFromNode(node)

    // Nodes that belong to no part, including myRoot, show an empty string.
    return model?.getValueAt(node, column) ?: ""
  }

  override fun isCellEditable(node: Any?, column: Int) = false

  override fun setValueAt(aValue: Any?, node: Any?, column: Int) {}

  override fun setTree(tree: JTree?) {}

  override fun getChildren(parent: Any?): List<DefaultMutableTreeNode>? {
    // Hidden parts stay in mySummaryStatistics but are left out of the root's children.
    if (parent == myRoot) {
      return mySummaryStatistics.filter { it.isShown }.map { it.root }
    }

    val model = getModelFromNode(parent)
    return model?.getChildren(parent) ?: listOf()
  }

  fun addSummaryTreeModel(model: SummaryTreePart) {
    mySummaryStatistics.add(model)
  }

  fun deleteSummaryTreeModel(summaryName: String) {
    // Removes every part with this name, while the lookups below act only on the first match.
    mySummaryStatistics.removeIf { s -> s.summaryName == summaryName }
  }

  fun getSummarySettings(summaryName: String): DSSummaryCreationSettings? {
    return mySummaryStatistics.firstOrNull { s -> s.summaryName == summaryName }?.summarySettings
  }

  fun replaceWithOneSummaryTreeModel(model: SummaryTreePart) {
    mySummaryStatistics.clear();
    mySummaryStatistics.add(model)
  }

  fun setSummaryVisible(summaryName: String, isVisible: Boolean) {
    mySummaryStatistics.firstOrNull { s -> s.summaryName == summaryName }?.isShown = isVisible;
  }

  fun isSummaryVisible(summaryName: String): Boolean? {
    return mySummaryStatistics.firstOrNull { s -> s.summaryName == summaryName }?.isShown;
  }
}
