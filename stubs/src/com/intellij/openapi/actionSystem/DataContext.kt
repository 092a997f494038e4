// Stand-in for the host platform's DataContext, UiDataProvider and DataSink: typed data asked of a UI context.
// Also CommonDataKeys and PlatformDataKeys: the keys of the project and of the editor.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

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

object CommonDataKeys {
  val PROJECT = DataKey.create<Project>("project")
}

object PlatformDataKeys {
  val EDITOR = DataKey.create<Editor>("editor")
}
