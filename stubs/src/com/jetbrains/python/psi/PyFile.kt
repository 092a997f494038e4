// Stand-in for the host's Python file PSI: the module-level statements parsed from the file's text.
package com.jetbrains.python.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementBase
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace

/**
 * Unlike the host, where PyFile is an interface, this stub is a class that parses its text when
 * constructed.
 */
class PyFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFile(project, virtualFile, text), PyElement {
  init {
    reparse(text)
  }

  override fun parse(text: String): List<PsiElementBase> =
    if (text.isNotEmpty() && text.isBlank()) listOf(PsiWhiteSpace().also { it.file = this; it.end = text.length })
    else PyParser(this, text).parseFile()

  val statements: List<PsiElement> get() = kids.toList()
  val topLevelAttributes: List<PyTargetExpression> get() = kids.filterIsInstance<PyAssignmentStatement>().flatMap { it.targets }
  val fromImports: List<PyFromImportStatement> get() = kids.filterIsInstance<PyFromImportStatement>()

  fun findTopLevelAttribute(name: String): PyTargetExpression? = topLevelAttributes.firstOrNull { it.name == name }
  fun findTopLevelFunction(name: String): PyFunction? = kids.filterIsInstance<PyFunction>().firstOrNull { it.name == name }
}
