/*
 * Tree root node that keeps a link back to its owning summary part.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import javax.swing.tree.DefaultMutableTreeNode

class SummaryTreeRootNode(summaryName: String, val myTree: SummaryTreePart ) : DefaultMutableTreeNode(summaryName) {}
