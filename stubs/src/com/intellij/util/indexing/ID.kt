// Stand-in for the host platform's ID: the typed name of a file-based index.
package com.intellij.util.indexing

class ID<K, V> private constructor(val name: String) {
  override fun toString(): String = name

  companion object {
    fun <K, V> create(name: String): ID<K, V> = ID(name)
  }
}
