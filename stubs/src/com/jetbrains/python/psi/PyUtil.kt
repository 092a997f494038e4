// Stand-in for the host's PyUtil: list-node insertion and verbose-mode checks.
package com.jetbrains.python.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementBase

object PyUtil {
  /** Inserts newItem before beforeThis, as the only item (no commas added); a line break gets the first entry's indent. */
  @JvmStatic
  fun addListNode(parent: PsiElement, newItem: PsiElement, beforeThis: ASTNode?, isFirst: Boolean, isLast: Boolean, addWhitespace: Boolean) {
    // isFirst, isLast and addWhitespace are ignored and no comma is written, whereas PyCharm's
    // addListNode adds the separating comma.
    val list = parent as PsiElementBase
    val at = beforeThis?.psi?.textRange?.startOffset ?: (list.end - 1)
    val indent = list.kids.firstOrNull()?.let { list.file.text.substring(0, it.start).substringAfterLast('\n') }
      ?.takeIf { it.isBlank() && newItem.text.endsWith("\n") }.orEmpty()
    list.file.replaceText(at, at, newItem.text + indent)
  }

  /** Runs the check in verbose mode, which is the unit-test mode here. */
  @JvmStatic
  fun verboseOnly(runnable: Runnable) {
    if (ApplicationManager.getApplication().isUnitTestMode()) runnable.run()
  }
}
