// Stand-in for the host's PsiQuery: a list of elements narrowed step by step (descendants of a class, filters).
package com.jetbrains.python.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.descendants
import java.util.function.Predicate
import java.util.stream.Stream

class PsiQuery<T : PsiElement>(private val elements: List<T>) {
  constructor(element: T) : this(listOf(element))

  class PsiFilter<T : PsiElement>(val cls: Class<T>)

  /** The elements of the class below (not at) the current ones. */
  fun <R : PsiElement> descendants(cls: Class<R>): PsiQuery<R> = PsiQuery(elements.flatMap { it.descendants }.distinct().filterIsInstance(cls))
  fun <R : PsiElement> descendants(filter: PsiFilter<R>): PsiQuery<R> = descendants(filter.cls)
  fun filter(predicate: Predicate<T>): PsiQuery<T> = PsiQuery(elements.filter { predicate.test(it) })
  fun addElements(other: PsiQuery<out T>): PsiQuery<T> = PsiQuery(elements + other.elements)
  fun asStream(): Stream<T> = elements.stream()

  companion object {
    @JvmStatic
    fun <T : PsiElement> createFromQueries(queries: List<PsiQuery<out T>>): PsiQuery<T> = PsiQuery(queries.flatMap { it.elements })
  }
}
