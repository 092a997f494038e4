// Stand-in for the host platform's TreeTableModel: a tree model whose nodes also have values in columns.
package com.intellij.ui.treeStructure.treetable

import javax.swing.JTree
import javax.swing.tree.TreeModel

interface TreeTableModel : TreeModel {
  fun getColumnCount(): Int
  fun getColumnName(column: Int): String
  fun getColumnClass(column: Int): Class<*>
  fun getValueAt(node: Any?, column: Int): Any?
  fun isCellEditable(node: Any?, column: Int): Boolean
  fun setValueAt(aValue: Any?, node: Any?, column: Int)
  fun setTree(tree: JTree?)
}
