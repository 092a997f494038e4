/*
 * Gives each step of an endpoint's path the same shape: a path string plus an optional pointer to
 * the element that declares it. HttpEndpointHandler is the handler's step and adds the HTTP
 * method; as a data class it compares by pointer, method and path.
 */
package com.intellij.python.endpoints

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.annotations.ApiStatus

/** One step of an endpoint's path, with the element that declares it. */
@ApiStatus.Internal
interface PathElement {
  val pointer: SmartPsiElementPointer<PsiElement?>?
  val path: String
}

/** A handler of a router: the HTTP method and the path below the router. */
@ApiStatus.Internal
data class HttpEndpointHandler(
  override val pointer: SmartPsiElementPointer<PsiElement?>?,
  val method: String,
  override val path: String,
) : PathElement
