// Stand-in for the host platform's ASTNode: the tree node behind a PSI element.
package com.intellij.lang

import com.intellij.psi.PsiElement

class ASTNode(val psi: PsiElement)
