// Stand-in for the host platform's DataContext, UiDataProvider and DataSink: typed data asked of a UI context.
package com.intellij.openapi.actionSystem

interface DataContext {
  fun <T> getData(key: DataKey<T>): T?
}

interface DataSink {
  operator fun <T> set(key: DataKey<T>, data: T?)
}

/** A component that puts its data into a sink when a context is built from it. */
interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)
}
