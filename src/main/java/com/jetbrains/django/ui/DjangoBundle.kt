/*
 * Formats every text through MessageFormat, even without parameters, so a single quote meant
 * literally in the bundle must be written twice.
 */
package com.jetbrains.django.ui

import java.text.MessageFormat
import java.util.ResourceBundle

/** The Django support's user-visible texts, from messages/DjangoBundle.properties. */
object DjangoBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.DjangoBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
