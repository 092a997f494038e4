/*
 * Adapts a list of call trees plus two profiler tabs to the ProfilerData interface. The top-level
 * component is a MainCallTreeDataComponent over all trees, wrapped as
 * MultipleCallTreesProfilerData. The statistics tab and then the call-graph tab are added to that
 * component. A shared placeholder tree is available through the companion.
 */
package com.intellij.python.profiler.flamegraph

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.profiler.DummyCallTreeBuilder
import com.intellij.profiler.api.CallTreeBuildingData
import com.intellij.profiler.api.MultipleCallTreesProfilerData
import com.intellij.profiler.api.ProfilerData
import com.intellij.profiler.ui.BaseCallStackElementRenderer
import com.intellij.profiler.ui.MainCallTreeDataComponent
import com.intellij.profiler.ui.TabHolder
import com.intellij.python.profiler.ProfilerTabInfo
import com.intellij.python.profiler.statistics.PyCallGraphProfilerTabComponentNameWithId
import com.intellij.python.profiler.statistics.PyStatisticsProfilerTabComponentNameWithId
import com.intellij.ui.tabs.TabInfo
import javax.swing.JComponent

class CallTreeProfilerData(val trees: List<CallTreeBuildingData>,
                           private val tabs: List<ProfilerTabInfo>) : ProfilerData {
  /**
   * Fixed from trees at construction; later list contents do not change it.
   */
  override fun isEmpty(): Boolean = empty

  private val empty: Boolean = trees.isEmpty()

  override fun doCreateTopLevelComponent(project: Project, parent: Disposable): JComponent {
    return createComponent(project, parent, trees, tabs)
  }

  /**
   * tabs must be non-empty, or first() and last() throw NoSuchElementException. Their contents
   * must be JComponents, or the casts throw ClassCastException. The first entry gets the
   * statistics id and the last the call-graph id.
   */
  private fun createComponent(project: Project, parent: Disposable, trees: List<CallTreeBuildingData>, tabs: List<ProfilerTabInfo>): MainCallTreeDataComponent {
    val mainCallTreeDataComponent = MainCallTreeDataComponent(project, MultipleCallTreesProfilerData(trees), parent)

    mainCallTreeDataComponent.addTab(
      TabHolder(TabInfo(tabs.first().tabContent as JComponent).setText(tabs.first().tabName), PyStatisticsProfilerTabComponentNameWithId))
    mainCallTreeDataComponent.addTab(
      TabHolder(TabInfo(tabs.last().tabContent as JComponent).setText(tabs.last().tabName), PyCallGraphProfilerTabComponentNameWithId))
    return mainCallTreeDataComponent
  }

  companion object {
    /**
     * Built once with a renderer that overrides nothing and a DummyCallTreeBuilder; getEmptyTree
     * returns this same instance on every call.
     */
    private val emptyTree = CallTreeBuildingData("", object : BaseCallStackElementRenderer() {}, DummyCallTreeBuilder())
    fun getEmptyTree() = emptyTree
  }
}
