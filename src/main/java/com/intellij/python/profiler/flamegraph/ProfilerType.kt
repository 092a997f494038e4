/*
 * Lists two profiler kinds, YAPPI and CPROFILE, as plain constants.
 */
package com.intellij.python.profiler.flamegraph

enum class ProfilerType {
  YAPPI, CPROFILE
}
