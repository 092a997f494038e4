// Stand-in for the host's call-tree profiler data API: profiler data that makes its own component, and the named
// call trees (renderer and builder) it shows.
package com.intellij.profiler.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.profiler.CallTreeBuilder
import com.intellij.profiler.ui.BaseCallStackElementRenderer
import javax.swing.JComponent

interface ProfilerData {
  fun isEmpty(): Boolean
  fun doCreateTopLevelComponent(project: Project, parent: Disposable): JComponent
}

class CallTreeBuildingData(val name: String, val renderer: BaseCallStackElementRenderer, val builder: CallTreeBuilder)

class MultipleCallTreesProfilerData(val trees: List<CallTreeBuildingData>)
