// Stand-in for the host's call-tree profiler builders: call stack elements, and builders that merge call stacks
// (outermost call first) per thread into a tree whose nodes add up the values of the stacks that end there.
package com.intellij.profiler

import com.intellij.profiler.model.NativeThread
import com.intellij.profiler.ui.BaseCallStackElementRenderer
import javax.swing.tree.DefaultMutableTreeNode

data class ValueCallStackElement<T>(val value: T)

interface CallTreeBuilder {
  fun buildTree(renderer: BaseCallStackElementRenderer): DefaultMutableTreeNode
}

class DummyCallTreeBuilder : CallTreeBuilder {
  override fun buildTree(renderer: BaseCallStackElementRenderer) = DefaultMutableTreeNode("")
}

class StackCallTreeBuilder : CallTreeBuilder {
  private class Node(val key: Any) {
    var value = 0L
    val children = LinkedHashMap<Any, Node>()
  }

  private val root = Node("")

  fun addStack(thread: NativeThread, stack: List<ValueCallStackElement<*>>, value: Long) {
    (listOf<Any>(thread) + stack).fold(root) { node, key -> node.children.getOrPut(key) { Node(key) } }.value += value
  }

  override fun buildTree(renderer: BaseCallStackElementRenderer): DefaultMutableTreeNode = toTreeNode(root, renderer)

  private fun toTreeNode(node: Node, renderer: BaseCallStackElementRenderer): DefaultMutableTreeNode =
    DefaultMutableTreeNode(if (node.key is ValueCallStackElement<*>) "${renderer.render(node.key)}  ${node.value}" else node.key)
      .apply { node.children.values.forEach { add(toTreeNode(it, renderer)) } }
}
