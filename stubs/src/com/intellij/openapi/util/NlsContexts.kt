// Stand-in for the host platform's localization annotations NlsContexts and NlsSafe: markers only.
package com.intellij.openapi.util

import kotlin.annotation.AnnotationTarget.FIELD
import kotlin.annotation.AnnotationTarget.PROPERTY
import kotlin.annotation.AnnotationTarget.TYPE
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

object NlsContexts {
  @Target(TYPE, VALUE_PARAMETER)
  annotation class Label

  @Target(TYPE, VALUE_PARAMETER)
  annotation class Checkbox

  annotation class NotificationContent
}

@Target(TYPE, VALUE_PARAMETER, PROPERTY, FIELD)
annotation class NlsSafe
