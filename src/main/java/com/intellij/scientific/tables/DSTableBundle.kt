/*
 * Looks up the table UI's texts in the messages.DSTableBundle resource bundle, runs them through
 * MessageFormat only when parameters are given, and can hand them out as suppliers that look up
 * and format on each get.
 */
package com.intellij.scientific.tables

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

object DSTableBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.DSTableBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any): String =
    bundle.getString(key).let { if (params.isEmpty()) it else MessageFormat.format(it, *params) }

  @JvmStatic
  fun messagePointer(key: String, vararg params: Any): Supplier<String> = Supplier { message(key, *params) }
}
