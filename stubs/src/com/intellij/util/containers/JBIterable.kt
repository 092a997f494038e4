// Stand-in for the host platform's JBIterable and the toArray extension: a sequence that can be appended to and
// copied into an array.
package com.intellij.util.containers

/**
 * Holds its items in a list that is built eagerly, unlike the platform's lazy JBIterable.
 */
class JBIterable private constructor(private val items: List<Any?>) : Iterable<Any?> by items {
  fun append(other: Iterable<*>) = JBIterable(items + other)
  fun <T> toArray(array: Array<T>): Array<T> = java.util.ArrayList(items).toArray(array)

  companion object {
    fun of(element: Any?) = JBIterable(listOf(element))
  }
}

fun <T> Collection<T>.toArray(array: Array<T>): Array<T> = java.util.ArrayList(this).toArray(array)
