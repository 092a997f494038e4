// Stand-in for the host platform's Disposer: the stand-in host never disposes anything, so registering keeps nothing.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  /**
   * Registering keeps nothing here, so the child is never disposed, unlike the platform's
   * Disposer, which disposes it along with its parent.
   */
  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {}

  fun newDisposable(): Disposable = Disposable { }
}
