// Stand-in for the host platform's CachedValuesManager, CachedValue and CachedValueProvider: a value computed again
// when any of the files it depends on has changed since.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  /** A value with the items it depends on; PsiFiles count, through their modification stamps. */
  class Result<T>(val value: T, vararg val dependencyItems: Any)
}

class CachedValue<T>(private val provider: CachedValueProvider<T>) {
  private var result: CachedValueProvider.Result<T>? = null
  private var stamps = emptyList<Long>()

  /**
   * Any dependency that is not a PsiFile counts as 0 and so never invalidates the value, while the
   * platform also follows ModificationTrackers and other kinds of dependency.
   */
  private fun stamps(items: Array<out Any>) = items.map { (it as? PsiFile)?.modificationStamp ?: 0L }

  val value: T?
    get() {
      result?.takeIf { stamps(it.dependencyItems) == stamps }?.let { return it.value }
      val fresh = provider.compute()
      result = fresh
      stamps = fresh?.let { stamps(it.dependencyItems) }.orEmpty()
      return fresh?.value
    }
}

class CachedValuesManager {
  fun <T> createCachedValue(provider: CachedValueProvider<T>, trackValue: Boolean): CachedValue<T> = CachedValue(provider)

  companion object {
    @JvmStatic
    fun getManager(project: Project): CachedValuesManager = project.getService(CachedValuesManager::class.java)
  }
}
