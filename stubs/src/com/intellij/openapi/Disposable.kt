// Stand-in for the host platform's Disposable: something with a lifetime that Disposer ends.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
