// Stand-in for the host platform's ContainerUtil: the collection helpers that the callers use.
package com.intellij.util.containers

object ContainerUtil {
  @JvmStatic
  fun <T> filterIsInstance(collection: Collection<*>, cls: Class<T>): List<T> = collection.filterIsInstance(cls)
}
