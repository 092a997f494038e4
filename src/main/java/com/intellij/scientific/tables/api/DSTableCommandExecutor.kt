package com.intellij.scientific.tables.api

/** Runs Python code in the session that holds the table's variable. */
fun interface DSTableCommandExecutor {
  /** What the code printed; null when it printed nothing or failed. */
  fun executeCommand(code: String): String?
}
