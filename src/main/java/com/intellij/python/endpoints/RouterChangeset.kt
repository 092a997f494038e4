/*
 * Records what index data says about routers by text offsets rather than by elements. A
 * PsiFileAnchor keeps an element's range, and toPointer later picks the last, innermost descendant
 * of the file with exactly that range; with no match, the pointer holds null. A RouterChangeset
 * gathers one file's statements about one UID, and its definition, handler and attachment records
 * hold such anchors.
 */
package com.intellij.python.endpoints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.descendants
import com.jetbrains.python.psi.PyFile
import org.jetbrains.annotations.ApiStatus

/** Where an element sits in its file (its text range), so that index data can point at it without holding it. */
@ApiStatus.Internal
data class PsiFileAnchor(val startOffset: Int, val endOffset: Int) {
  /**
   * The offsets come from the element's current text range, so the anchor matches only while the
   * file's text before and inside it is unchanged.
   */
  constructor(element: PsiElement) : this(element.textRange.startOffset, element.textRange.endOffset)

  /** The innermost element of [file] with this range. */
  fun toPointer(file: PyFile): SmartPsiElementPointer<PsiElement?> =
    SmartPsiElementPointer(file.descendants.lastOrNull { it.textRange == TextRange(startOffset, endOffset) })
}

/** What one file says about one object (its UID in the file): a router definition, handlers, attached routers. */
@ApiStatus.Internal
data class RouterChangeset(
  val objectUID: String,
  val routerDefinition: RouterDefinition? = null,
  val handlers: List<HandlerDefinition> = emptyList(),
  val routerAttachments: List<RouterAttachment> = emptyList(),
)

/** Makes the object a router. [root] routers are the roots of web applications. */
@ApiStatus.Internal
data class RouterDefinition(val psiFileAnchor: PsiFileAnchor, val root: Boolean, val defaultMountPath: String, val prefixPath: String)

/**
 * A handler of the object: the anchor of its declaring element, its HTTP method string, and its
 * path below the router ("" when none is given).
 */
@ApiStatus.Internal
data class HandlerDefinition(val psiFileAnchor: PsiFileAnchor, val method: String, val path: String)

/**
 * Attaches the router named by [objectUID] (refined by [objectContext], an attribute path below it) in the same file,
 * or else the one that [referenceAnchor] resolves to, at [urlPathPrefix] (empty: the router's default mount path).
 */
@ApiStatus.Internal
data class RouterAttachment(
  val objectUID: String,
  val objectContext: String,
  val referenceAnchor: PsiFileAnchor?,
  val definitionAnchor: PsiFileAnchor,
  val urlPathPrefix: String,
)
