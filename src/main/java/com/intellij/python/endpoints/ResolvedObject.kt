/*
 * Joins changesets from many files into named program objects. ResolvedObject keeps (file,
 * changeset) pairs, takes the first router definition among them, and turns every handler
 * definition into a handler whose pointer is found in the file that declared it.
 * ResolvedObjectIndex builds two lookup maps once, by qualified name and by file plus UID.
 * resolveReferencedElement follows the reference at an anchor to its target, for example an
 * imported router named in an attachment.
 */
package com.intellij.python.endpoints

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyFile
import org.jetbrains.annotations.ApiStatus

/** An object of the program, with all changesets that concern it; it is a router when one of them defines it. */
@ApiStatus.Internal
class ResolvedObject(val qualifiedName: String, val changesets: List<Pair<PyFile, RouterChangeset>>) {
  /**
   * When several changesets define the object, the first one in the list wins; null means the
   * object is not a router.
   */
  val routerDefinition: Pair<PyFile, RouterDefinition>? =
    changesets.firstNotNullOfOrNull { (file, changeset) -> changeset.routerDefinition?.let { file to it } }

  fun buildHttpHandlers(): List<HttpEndpointHandler> = changesets.flatMap { (file, changeset) ->
    changeset.handlers.map { HttpEndpointHandler(it.psiFileAnchor.toPointer(file), it.method, it.path) }
  }
}

/** Finds resolved objects by qualified name, and by a file and the UID that one of their changesets has there. */
@ApiStatus.Internal
class ResolvedObjectIndex(resolvedObjects: List<ResolvedObject>) {
  private val byQualifiedName = resolvedObjects.associateBy { it.qualifiedName }
  /**
   * If two objects have a changeset with the same file and UID, toMap keeps the later object;
   * associateBy likewise keeps the last object for a repeated qualified name.
   */
  private val byFileAndObjectUID = resolvedObjects.flatMap { o -> o.changesets.map { (file, c) -> (file to c.objectUID) to o } }.toMap()

  fun findByQualifiedName(qualifiedName: String): ResolvedObject? = byQualifiedName[qualifiedName]

  fun findByFileAndObjectUID(file: PyFile, objectUID: String): ResolvedObject? = byFileAndObjectUID[file to objectUID]
}

/** The element that the reference at [anchor] in [file] resolves to. */
@ApiStatus.Internal
fun resolveReferencedElement(file: PyFile, anchor: PsiFileAnchor): PsiElement? = anchor.toPointer(file).element?.reference?.resolve()
