// Stand-in for the host platform's localization annotations NlsContexts and NlsSafe: markers only.
package com.intellij.openapi.util

import kotlin.annotation.AnnotationTarget.TYPE
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

object NlsContexts {
  @Target(TYPE, VALUE_PARAMETER)
  annotation class Label

  annotation class Checkbox

  annotation class NotificationContent
}

annotation class NlsSafe
