/*
 * Links one call to its caller within a native thread, with value starting at 0.
 */
package com.intellij.python.profiler.flamegraph

import com.intellij.profiler.ValueCallStackElement
import com.intellij.profiler.model.NativeThread

data class FrameEntry(
  val nativeThread: NativeThread,
  val call: ValueCallStackElement<*>,
  val caller: ValueCallStackElement<*>,
  var value: Long = 0
)
