// Stand-in for the host's call-tree profiler UI: one tab per call tree (a plain tree), then the tabs added to it.
package com.intellij.profiler.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.profiler.ValueCallStackElement
import com.intellij.profiler.api.MultipleCallTreesProfilerData
import com.intellij.ui.tabs.TabInfo
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTree

abstract class BaseCallStackElementRenderer {
  open fun render(element: ValueCallStackElement<*>): String = element.value.toString()
}

interface TabComponentNameWithId {
  val id: String
}

class TabHolder(val info: TabInfo, val nameWithId: TabComponentNameWithId)

class MainCallTreeDataComponent(project: Project, data: MultipleCallTreesProfilerData, parent: Disposable) : JPanel(BorderLayout()) {
  val tabs = JTabbedPane()

  init {
    data.trees.forEach {
      val tree = JTree(it.builder.buildTree(it.renderer)).apply { isRootVisible = false }
      var row = 0
      while (row < tree.rowCount) tree.expandRow(row++)
      tabs.addTab(it.name, JScrollPane(tree))
    }
    add(tabs)
  }

  fun addTab(holder: TabHolder) {
    tabs.addTab(holder.info.text, holder.info.component.apply { name = holder.nameWithId.id })
  }
}
