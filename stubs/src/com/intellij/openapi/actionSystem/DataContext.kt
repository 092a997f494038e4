// Stand-in for the host platform's DataContext, DataSink, UiDataProvider, CommonDataKeys and PlatformDataKeys: a
// component that is a UiDataProvider puts its data into a sink when a data context asks it.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

interface DataContext {
  fun <T> getData(key: DataKey<T>): T?
}

interface DataSink {
  operator fun <T> set(key: DataKey<T>, data: T?)
}

fun interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)
}

object CommonDataKeys {
  @JvmField
  val PROJECT = DataKey.create<Project>("project")
}

object PlatformDataKeys {
  @JvmField
  val EDITOR = DataKey.create<Editor>("editor")
}
