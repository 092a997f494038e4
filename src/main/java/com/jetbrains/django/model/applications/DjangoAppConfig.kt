package com.jetbrains.django.model.applications

import com.intellij.openapi.vfs.VirtualFile

/**
 * One INSTALLED_APPS entry: the app's module name, its label (the module's last part), the AppConfig class when
 * the entry names one, and the app's package directory when a content root holds it.
 */
data class DjangoAppConfig(val name: String, val label: String, val configClass: String?, val directory: VirtualFile?)
