/*
 * Collects router data from a file-based index and links it into HttpRouter objects for one
 * module. findRouters reads every changeset key in the index, keeps the files inside the module's
 * transitive endpoint scope, and hands them to the subclass's resolveObjects. It then builds a
 * router for each resolved object that has a router definition. Built routers are memoised by
 * qualified name, so an attachment that points at an existing router reuses it instead of building
 * a copy.
 */
package com.intellij.python.endpoints

import com.intellij.microservices.endpoints.ModuleEndpointsFilter
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.resolve.QualifiedNameFinder
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class RouterIndexHttpRouterProvider(private val indexKey: ID<RouterChangeset, Void?>) : HttpRouterProvider {
  override fun findRouters(module: Module): Collection<HttpRouter> {
    val indexedObjects = getIndexedObjects(module)
    val resolvedObjects = resolveObjects(module, indexedObjects)
    return buildRouterTrees(resolvedObjects)
  }

  /**
   * Given an object UID and a file, find the corresponding object.
   *
   * This is usually called by [buildHttpRouter].
   */
  open fun resolveRouterAttachment(file: PyFile, routerAttachment: RouterAttachment, index: ResolvedObjectIndex): ResolvedObject? {
    return resolveViaMappedObject(index, file, routerAttachment)
           ?: resolveViaReference(routerAttachment, file, index)
  }

  abstract fun resolveObjects(module: Module, indexedObjects: Map<PyFile, List<RouterChangeset>>): List<ResolvedObject>

  private fun getIndexedObjects(module: Module): Map<PyFile, List<RouterChangeset>> {
    val index = FileBasedIndex.getInstance()
    // Keys are fetched for the whole project; the search scope below narrows which files
    // containing each key count.
    val routerChangesets = index.getAllKeys(indexKey, module.project)
    val searchScope = ModuleEndpointsFilter(module, true, false).getTransitiveSearchScope()
    // The result maps each file to the changesets indexed in it, and files whose PSI is not a
    // PyFile are dropped.
    return routerChangesets
      .flatMap { changeset ->
        index.getContainingFiles(indexKey, changeset, searchScope)
          .mapNotNull { file -> VirtualFileUtil.findPsiFile(file, module.project) as? PyFile }
          .map { it to changeset }
      }
      .groupBy(Pair<PyFile, RouterChangeset>::first, Pair<PyFile, RouterChangeset>::second)
  }

  private fun buildRouterTrees(resolvedObjects: List<ResolvedObject>): Collection<HttpRouter> {
    val instances = mutableMapOf<String, HttpRouter?>()
    val index = ResolvedObjectIndex(resolvedObjects)
    resolvedObjects.forEach { buildHttpRouter(instances, index, it) }
    // The result holds every router built, nested ones included and not only roots; null entries
    // only record objects with no router definition.
    return instances.mapNotNull { (_, value) -> value }
  }

  private fun buildHttpRouter(
    instances: MutableMap<String, HttpRouter?>,
    index: ResolvedObjectIndex,
    resolvedObject: ResolvedObject,
  ): HttpRouter? {
    // The memo check also ends recursion: a router is stored below before its attachments are
    // walked, so a cyclic attachment receives that same instance while its routing table is still
    // unset.
    if (instances.containsKey(resolvedObject.qualifiedName)) {
      return instances[resolvedObject.qualifiedName]
    }

    val routerInstance = resolvedObject.routerDefinition?.let { (file, router) ->
      HttpRouter(
        router.psiFileAnchor.toPointer(file),
        resolvedObject.qualifiedName,
        resolvedObject.qualifiedName,
        router.root,
        router.defaultMountPath,
        router.prefixPath,
        resolvedObject.buildHttpHandlers(),
      )
    }
    // A null entry is cached too, so an object without a router definition is not examined again.
    instances[resolvedObject.qualifiedName] = routerInstance
    if (routerInstance == null) {
      return null
    }

    val routingTable = resolvedObject.changesets.flatMap { (file, changeset) ->
      changeset.routerAttachments.mapNotNull { routerAttachment ->
        val referencedResolvedObject = resolveRouterAttachment(file, routerAttachment, index) ?: return@mapNotNull null
        // Attachments whose target does not resolve, or resolves to an object without a router,
        // are dropped from the routing table.
        val nextRouter = buildHttpRouter(instances, index, referencedResolvedObject) ?: return@mapNotNull null
        // An empty urlPathPrefix falls back to the mounted router's defaultMountPath, so "" with
        // defaultMountPath "/api" records "/api".
        RoutingTableRecord(
          routerAttachment.definitionAnchor.toPointer(file),
          routerAttachment.urlPathPrefix.takeUnless { it.isEmpty() } ?: nextRouter.defaultMountPath,
          nextRouter,
        )
      }
    }
    routerInstance.setRoutingTable(routingTable)

    return routerInstance
  }

  private fun resolveViaMappedObject(
    index: ResolvedObjectIndex,
    file: PyFile,
    routerAttachment: RouterAttachment,
  ): ResolvedObject? {
    // With objectContext "sub" and a root object named "app.main", the refined lookup is
    // "app.main.sub"; in either case only an object with a router definition is returned.
    val rootObject = index.findByFileAndObjectUID(file, routerAttachment.objectUID) ?: return null
    // refine the lookup by the object context when one is given
    val refinedObject = if (routerAttachment.objectContext.isEmpty()) {
      rootObject
    }
    else {
      index.findByQualifiedName(rootObject.qualifiedName + "." + routerAttachment.objectContext)
    }
    return refinedObject?.takeIf { it.routerDefinition != null }
  }

  private fun resolveViaReference(
    routerAttachment: RouterAttachment,
    file: PyFile,
    index: ResolvedObjectIndex,
  ): ResolvedObject? {
    // This fallback resolves the attachment's reference anchor to a PSI element and looks it up by
    // its qualified name. It does not check for a router definition; buildHttpRouter then yields
    // null for such an object.
    return routerAttachment.referenceAnchor
      ?.let { resolveReferencedElement(file, it) }
      ?.takeIf { it is PyElement }
      ?.let { QualifiedNameFinder.getQualifiedName(it as PyElement) }
      ?.let { index.findByQualifiedName(it) }
  }
}
