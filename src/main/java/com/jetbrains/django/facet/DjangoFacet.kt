/*
 * Stores a module's Django facet in the module's user data. getInstance finds only a facet that
 * setUp put there, and a second setUp replaces the first facet.
 */
package com.jetbrains.django.facet

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key

/** The Django facet of a module: where the module's Django project and its settings file are. */
class DjangoFacet(val configuration: DjangoFacetConfiguration) {
  companion object {
    private val KEY = Key.create<DjangoFacet>("DjangoFacet")

    @JvmStatic
    fun getInstance(module: Module): DjangoFacet? = module.getUserData(KEY)

    /** Adds the facet to the module, as the user does in the module's settings. */
    @JvmStatic
    fun setUp(module: Module, configuration: DjangoFacetConfiguration): DjangoFacet =
      DjangoFacet(configuration).also { module.putUserData(KEY, it) }
  }
}
