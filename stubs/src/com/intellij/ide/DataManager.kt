// Stand-in for the host platform's DataManager: a component's data context asks it and its parents that are
// UiDataProviders, then answers PROJECT with the open project.
package com.intellij.ide

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import java.awt.*

class DataManager private constructor() {
  val dataContext: DataContext get() = getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner)

  @JvmName("currentDataContext")
  fun getDataContext(): DataContext = dataContext

  fun getDataContext(component: Component?): DataContext = object : DataContext {
    @Suppress("UNCHECKED_CAST")
    override fun <T> getData(key: DataKey<T>): T? {
      var c = component
      while (c != null) {
        if (c is UiDataProvider) {
          val found = HashMap<DataKey<*>, Any>()
          c.uiDataSnapshot(object : DataSink {
            override fun <V> set(key: DataKey<V>, data: V?) { if (data != null) found.putIfAbsent(key, data) }
          })
          found[key]?.let { return it as T }
        }
        c = c.parent
      }
      // When no provider gives PROJECT, this stub answers the last opened project; IntelliJ
      // instead takes the project from the component's own frame.
      return if (key == CommonDataKeys.PROJECT) Project.openProject as T? else null
    }
  }

  companion object {
    private val instance = DataManager()

    fun getInstance(): DataManager = instance
  }
}
