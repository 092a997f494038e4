/*
 * One call stack of a native thread with a mutable value; isRegrouped defaults false.
 */
package com.intellij.python.profiler.flamegraph

import com.intellij.profiler.ValueCallStackElement
import com.intellij.profiler.model.NativeThread

data class CallStackEntry(
  val nativeThread: NativeThread,
  val callStack: List<ValueCallStackElement<*>>,
  var value: Long,
  val isRegrouped: Boolean = false
)
