// Stand-in for the host platform's DataKey: a typed name for data that a DataContext answers.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  override fun toString(): String = name
  fun getData(dataContext: DataContext): T? = dataContext.getData(this)

  companion object {
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}
