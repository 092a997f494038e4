// Stand-in for the host platform's BaseTreeModel: a TreeModel answered from getChildren(parent); it sends no events.
package com.intellij.ui.tree

import javax.swing.event.*
import javax.swing.tree.*

abstract class BaseTreeModel<T> : TreeModel {
  abstract fun getChildren(parent: Any?): List<T>?

  override fun getChild(parent: Any?, index: Int): Any? = getChildren(parent)?.get(index)
  override fun getChildCount(parent: Any?): Int = getChildren(parent)?.size ?: 0
  override fun isLeaf(node: Any?): Boolean = getChildCount(node) == 0
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = getChildren(parent)?.indexOf(child) ?: -1
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}
  // Listeners are dropped, so no tree model event ever reaches them; the platform's BaseTreeModel
  // keeps its listeners and notifies them when the structure changes.
  override fun addTreeModelListener(l: TreeModelListener) {}
  override fun removeTreeModelListener(l: TreeModelListener) {}
}
