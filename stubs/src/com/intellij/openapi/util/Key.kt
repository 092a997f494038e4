// Stand-in for the host platform's Key: a typed name for user data on a UserDataHolder.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)
  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}
