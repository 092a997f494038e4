/*
 * One mounting of a router inside another: a pointer to where it is attached, its mount path, and
 * the mounted router.
 */
package com.intellij.python.endpoints

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class RoutingTableRecord(
  override val pointer: SmartPsiElementPointer<PsiElement?>?,
  override val path: String,
  val nextRouter: HttpRouter,
) : PathElement
