// Stand-in for the host platform's ComponentManager: services created on first getService (constructor taking
// this manager, or none) and kept; user data.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.UserDataHolderBase

abstract class ComponentManager : UserDataHolderBase(), Disposable {
  private val services = java.util.concurrent.ConcurrentHashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.computeIfAbsent(serviceClass) { cls ->
    val constructor = cls.declaredConstructors.firstOrNull { c -> c.parameterTypes.singleOrNull()?.isInstance(this) == true }
    constructor?.apply { isAccessible = true }?.newInstance(this)
    ?: cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
  })

  /**
   * Disposing does nothing in this stub, so the services created by getService are neither
   * disposed nor dropped, unlike on the platform.
   */
  override fun dispose() {}
}
