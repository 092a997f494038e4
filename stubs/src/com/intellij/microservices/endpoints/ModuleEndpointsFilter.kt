// Stand-in for the host's ModuleEndpointsFilter: the endpoints of one module; its transitive search scope holds the
// files under the module's content roots (stand-in modules have no dependencies).
package com.intellij.microservices.endpoints

import com.intellij.openapi.module.Module
import com.intellij.psi.search.GlobalSearchScope

class ModuleEndpointsFilter(val module: Module, fromTests: Boolean, fromLibraries: Boolean) {
  fun getTransitiveSearchScope(): GlobalSearchScope = GlobalSearchScope(module.project, module.contentRoots.toList())
}
