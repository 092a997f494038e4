// Stand-in for the host platform's NlsContexts: annotations that say what kind of user-visible text a string is.
package com.intellij.openapi.util

class NlsContexts {
  annotation class NotificationContent
}
