/*
 * Wraps a root router and flattens the router tree below it into a list of rendered endpoints
 * sorted by path and then method. Endpoints and authorities are computed lazily on first access.
 * Rendering walks the routing tables depth-first, concatenating path pieces, and skips a mount
 * whose target router is already on the current route.
 */
package com.intellij.python.endpoints

import com.intellij.microservices.url.Authority
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class WebApplication(val provider: HttpRouterProvider, val rootRouter: HttpRouter) {
  val endpoints: Collection<RenderedEndpoint> by lazy { renderEndpoints() }

  val title: String
    get() = rootRouter.title

  val authorities: List<Authority.Exact> by lazy { provider.getAuthorities(rootRouter) }

  private fun renderEndpoints(): List<RenderedEndpoint> {
    val endpoints = mutableListOf<RenderedEndpoint>()
    // The route starts with a pseudo-record for the root, so a mount back to the root router is
    // also caught as a cycle.
    val genesis = RoutingTableRecord(null, "", rootRouter)
    val route = ArrayDeque(listOf(genesis))
    process(endpoints, "", rootRouter, route)
    return endpoints.sortedWith(compareBy<RenderedEndpoint> { it.path }.thenBy { it.method })
  }

  private fun process(
    endpoints: MutableList<RenderedEndpoint>,
    parentPath: String,
    httpRouter: HttpRouter,
    route: ArrayDeque<RoutingTableRecord>,
  ) {
    // avoid endless recursion caused by cyclic routers

    val nodeBasePath = parentPath + httpRouter.prefixPath

    httpRouter.endpointHandlers.forEach {
      endpoints.add(renderEndpoint(provider, authorities, nodeBasePath, route, it))
    }

    httpRouter.routingTable.forEach { routingTableRecord ->
      val cycle = route.any { it.nextRouter == routingTableRecord.nextRouter }
      if (cycle) return@forEach
      // With parentPath "/api", prefixPath "/v1" and mount "/users", the child is processed with
      // "/api/v1/users", and its own prefix is appended after that.
      val mountPath = routingTableRecord.path.takeIf { it.isNotBlank() }
                      ?: routingTableRecord.nextRouter.defaultMountPath
      // Pushing before recursing and popping after keeps the route equal to the chain from the
      // root to the current router.
      route.addLast(routingTableRecord)
      process(endpoints, nodeBasePath + mountPath, routingTableRecord.nextRouter, route)
      route.removeLast()
    }
  }
}
