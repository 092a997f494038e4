// Stand-in for the host platform's SmartPsiElementPointer: holds an element (the stand-in PSI keeps its elements
// across reparses where the tree keeps its shape).
package com.intellij.psi

class SmartPsiElementPointer<E : PsiElement?>(val element: E)
