// Stand-in for the host platform's PropertyOperationUtil: a property computed from a list of properties, changing
// after any of them changes.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty

object PropertyOperationUtil {
  fun <T, R> operation(properties: List<ObservableProperty<T>>, operation: (List<T>) -> R): ObservableProperty<R> =
    object : ObservableProperty<R> {
      override fun get() = operation(properties.map { it.get() })
      override fun afterChange(listener: (R) -> Unit) = properties.forEach { p -> p.afterChange { listener(get()) } }
    }
}
