// Stand-in for the host platform's UiDataProvider and DataSink: a component that puts the data it has for keys into
// the sink of whoever asks it.
package com.intellij.openapi.actionSystem

fun interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)
}

interface DataSink {
  operator fun <T : Any> set(key: DataKey<T>, data: T?)
}
