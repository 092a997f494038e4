// Stand-in for the host's call-tree profiler thread model: a thread by id and name.
package com.intellij.profiler.model

data class NativeThread(val id: Long, val name: String)
