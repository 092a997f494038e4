// Stand-in for the host's PyPsiUtils: PSI validity checks.
package com.jetbrains.python.psi.impl

import com.intellij.psi.PsiElement

object PyPsiUtils {
  @JvmStatic
  fun assertValid(element: PsiElement) = check(element.isValid) { "Invalid PSI element: $element" }
}
