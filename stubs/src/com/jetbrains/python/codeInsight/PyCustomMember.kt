// Stand-in for the host's PyCustomMember: a named member that resolves to the element that declares it.
package com.jetbrains.python.codeInsight

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.resolve.PyResolveContext

class PyCustomMember(val name: String, private val target: PsiElement?) {
  /**
   * Ignores both contexts and returns the target fixed at construction; the host's member can also
   * be resolved by a qualified name through these contexts.
   */
  fun resolve(context: PsiElement, resolveContext: PyResolveContext): PsiElement? = target
}
