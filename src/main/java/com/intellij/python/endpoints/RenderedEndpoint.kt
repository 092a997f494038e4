package com.intellij.python.endpoints

import com.intellij.microservices.url.Authority
import org.jetbrains.annotations.ApiStatus

/** An endpoint of a web application with its full path. */
@ApiStatus.Internal
data class RenderedEndpoint(val path: String, val method: String)

/** Renders [handler] of the router reached by [route], whose paths start with [basePath]. */
@ApiStatus.Internal
fun renderEndpoint(
  provider: HttpRouterProvider,
  authorities: List<Authority.Exact>,
  basePath: String,
  route: Collection<RoutingTableRecord>,
  handler: HttpEndpointHandler,
): RenderedEndpoint = RenderedEndpoint(basePath + handler.path, handler.method)
