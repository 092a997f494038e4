/*
 * Framework support implements findRouters to list a module's routers, which callers then filter
 * by isRoot to find application roots. getAuthorities may be overridden to name hosts, and
 * otherwise gives an empty list.
 */
package com.intellij.python.endpoints

import com.intellij.microservices.url.Authority
import com.intellij.openapi.module.Module
import org.jetbrains.annotations.ApiStatus

/** Finds the routers of a module's web applications; framework support implements it. */
@ApiStatus.Internal
interface HttpRouterProvider {
  fun findRouters(module: Module): Collection<HttpRouter>

  /** The hosts that serve the application rooted at [rootRouter]; none known by default. */
  fun getAuthorities(rootRouter: HttpRouter): List<Authority.Exact> = emptyList()
}
