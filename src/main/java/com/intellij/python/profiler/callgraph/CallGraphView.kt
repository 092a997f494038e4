/*
 * Builds a fixed, fully expanded Swing tree from callers to callees out of one run's figures,
 * inside a scroll pane.
 */
package com.intellij.python.profiler.callgraph

import com.intellij.python.profiler.CallStat
import com.intellij.python.profiler.ProfileStats
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

/** Who calls whom: each calling function, heaviest first, with the functions it calls and how often. */
class CallGraphView(stats: ProfileStats) : JPanel(BorderLayout()) {
  init {
    // Inverts each function's callers map into lists keyed by caller. For example, f called 3
    // times by main gives main → [(f, 3)].
    val callees = stats.functions.flatMap { f -> f.callers.map { (caller, calls) -> caller to (f.callStat to calls) } }
      .groupBy({ it.first }, { it.second })
    val root = DefaultMutableTreeNode("Call graph")
    // Callers come in the stats' heaviest-first order and only if they were profiled themselves;
    // functions that call nothing get no node.
    stats.functions.map { it.callStat }.filter { it in callees }.forEach { caller ->
      root.add(DefaultMutableTreeNode(caller.name).apply {
        callees.getValue(caller).forEach { (callee, calls) -> add(DefaultMutableTreeNode("calls ${callee.name} × $calls")) }
      })
    }
    val tree = JTree(root).apply { isRootVisible = false }
    var row = 0
    // rowCount grows as rows expand, so the loop opens every level, not just the top one.
    while (row < tree.rowCount) tree.expandRow(row++)
    add(JScrollPane(tree))
  }
}
