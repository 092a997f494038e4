// Stand-in for the host platform's observable properties: values whose listeners run after each change.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

interface ObservableProperty<T> {
  fun get(): T
  fun afterChange(listener: (T) -> Unit)
}

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)
}

open class AtomicProperty<T>(initial: T) : ObservableMutableProperty<T> {
  @Volatile
  private var value = initial
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  override fun get() = value

  override fun set(value: T) {
    if (this.value == value) return
    this.value = value
    listeners.forEach { it(value) }
  }

  /**
   * A listener can never be removed in this stub, unlike the platform, where one registered with a
   * parent Disposable goes when that parent is disposed.
   */
  override fun afterChange(listener: (T) -> Unit) { listeners += listener }
}

class GraphProperty<T>(initial: T) : AtomicProperty<T>(initial) {
  fun dependsOn(parent: ObservableProperty<*>, update: () -> T) = parent.afterChange { set(update()) }
}

class PropertyGraph {
  fun <T> property(initial: T) = GraphProperty(initial)
}
