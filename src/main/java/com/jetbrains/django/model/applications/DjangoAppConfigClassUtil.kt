/*
 * Splits an INSTALLED_APPS entry into its app module, label and config class. For example,
 * shop.orders.apps.OrdersConfig gives name shop.orders and label orders; plain shop.orders gives
 * the same name and label with no class.
 */
package com.jetbrains.django.model.applications

import com.intellij.openapi.module.Module

object DjangoAppConfigClassUtil {
  /**
   * An entry whose last part starts with a capital names an AppConfig class (`blog.apps.BlogConfig`): its app is the
   * module before the class, without a trailing `apps` module. Any other entry is the app's module itself.
   */
  @JvmStatic
  fun getApplicationInfo(module: Module, app: String): DjangoAppConfig {
    val configClass = app.takeIf { it.substringAfterLast('.').firstOrNull()?.isUpperCase() == true }
    val name = configClass?.substringBeforeLast('.')?.removeSuffix(".apps") ?: app
    return DjangoAppConfig(name, name.substringAfterLast('.'), configClass)
  }
}
