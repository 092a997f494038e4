/*
 * Two fixed singleton ids by which the profiler view can tell its statistics tab from its
 * call-graph tab.
 */
package com.intellij.python.profiler.statistics

import com.intellij.profiler.ui.TabComponentNameWithId

object PyStatisticsProfilerTabComponentNameWithId : TabComponentNameWithId {
  override val id: String = "python.profiler.statistics"
}

object PyCallGraphProfilerTabComponentNameWithId : TabComponentNameWithId {
  override val id: String = "python.profiler.callgraph"
}
