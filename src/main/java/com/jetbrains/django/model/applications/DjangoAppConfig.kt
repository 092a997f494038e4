package com.jetbrains.django.model.applications

/** One INSTALLED_APPS entry: the app's module, its label (the module's last part), its AppConfig class if named. */
data class DjangoAppConfig(val name: String, val label: String, val configClass: String?)
