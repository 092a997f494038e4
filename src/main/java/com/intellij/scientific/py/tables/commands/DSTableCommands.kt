/*
 * Builds Python source as strings. printResult puts the settings' summarize code first, stores the
 * call's result in __dw_result and prints it. commandTemplate wraps such code in exec with df
 * bound to the table variable. pyString turns any text into a single-quoted Python literal.
 */
package com.intellij.scientific.py.tables.commands

import com.intellij.scientific.py.tables.panel.datawrangler.DSSummaryCreationSettings
import com.intellij.scientific.py.tables.panel.datawrangler.SummaryTreePart

/**
 * Python for the Data Wrangler's summaries. The summary code runs in a namespace of its own where `df` is the
 * table, so it leaves the console's variables alone; it prints the result, or the not-shown message for None.
 */
object DSTableCommands {
  /**
   * For example, ("sales", "print(1)") gives "exec('print(1)', {'df': sales})".
   */
  fun commandTemplate(tableVariable: String, command: String): String = "exec(${pyString(command)}, {'df': $tableVariable})"

  fun commandColumnSummarize(settings: DSSummaryCreationSettings, columnName: String): String =
    printResult(settings, "summarize(df, ${pyString(columnName)})")

  fun commandTotalSummarize(settings: DSSummaryCreationSettings): String = printResult(settings, "summarize_total(df)")

  private fun printResult(settings: DSSummaryCreationSettings, call: String) =
    "${settings.codeForSummarizeProperty.get()}\n__dw_result = $call\n" +
    "print(${pyString(SummaryTreePart.VALUE_NOT_TO_SHOW)} if __dw_result is None else __dw_result)"

  /**
   * Backslashes are escaped first, so the backslashes added for quotes and newlines are not
   * doubled again. For example, it's becomes 'it\'s'.
   */
  private fun pyString(text: String) = "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'"
}
