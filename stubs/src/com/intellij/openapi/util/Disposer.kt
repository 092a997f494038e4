// Stand-in for the host platform's Disposer: a parent-to-children tree; disposing a parent disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  private val children = mutableMapOf<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(this) { children.getOrPut(parent) { mutableListOf() }.add(child) }
  }

  @JvmStatic
  fun newDisposable(): Disposable = Disposable { }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    kids.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}
