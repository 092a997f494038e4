// Stand-in for the host platform's PsiElement, PsiReference and PsiWhiteSpace: a node of a parsed file with its
// text range, parent and children; PsiElementBase is the stand-in's one implementation of them.
package com.intellij.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.pom.Navigatable

interface PsiElement : UserDataHolder, Navigatable {
  val project: Project
  val text: String
  val textRange: TextRange
  val parent: PsiElement?
  val children: Array<PsiElement>
  val containingFile: PsiFile
  val node: ASTNode
  val isValid: Boolean
  val reference: PsiReference? get() = null
}

fun interface PsiReference {
  fun resolve(): PsiElement?
}

/** Every element below this one, depth first, parents before children. */
val PsiElement.descendants: List<PsiElement> get() = children.flatMap { listOf(it) + it.descendants }

abstract class PsiElementBase : UserDataHolderBase(), PsiElement {
  lateinit var file: PsiFile
  var start = 0
  var end = 0
  var parentNode: PsiElementBase? = null
  val kids = mutableListOf<PsiElementBase>()

  override val project: Project get() = file.project
  override val text: String get() = file.text.substring(start.coerceAtMost(file.text.length), end.coerceAtMost(file.text.length))
  override val textRange: TextRange get() = TextRange(start, end)
  open val textOffset: Int get() = start
  override val parent: PsiElement? get() = parentNode
  override val children: Array<PsiElement> get() = kids.toTypedArray()
  override val containingFile: PsiFile get() = file
  /**
   * A new ASTNode wrapper is made on every call, while the platform returns the element's one
   * node.
   */
  override val node: ASTNode get() = ASTNode(this)
  /** Valid while its file exists and it is still part of the file's tree. */
  override val isValid: Boolean get() = parentNode.let { it != null && this in it.kids && it.isValid }

  /** Opens the file in the editor at this element's line and column. */
  override fun navigate(requestFocus: Boolean) {
    val before = file.text.substring(0, textOffset.coerceAtMost(file.text.length))
    OpenFileDescriptor(project, file.virtualFile ?: return, before.count { it == '\n' }, before.length - before.lastIndexOf('\n') - 1)
      .navigate(requestFocus)
  }

  override fun canNavigate(): Boolean = file.virtualFile?.isValid == true
  override fun toString(): String = "${javaClass.simpleName}($text)"
}

/**
 * This is a class here; in the platform, PsiWhiteSpace is an interface.
 */
class PsiWhiteSpace : PsiElementBase()
