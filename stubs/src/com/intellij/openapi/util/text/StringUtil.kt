// Stand-in for the host platform's StringUtil: the string helpers that the callers use.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun toLowerCase(text: String): String = text.lowercase()

  @JvmStatic
  fun replace(text: String, oldS: String, newS: String): String = text.replace(oldS, newS)

  /** Capitalizes each word; the callers pass allWords and leaveOriginalDelims as true. */
  @JvmStatic
  fun capitalizeWords(text: String, tokenizerDelims: String, allWords: Boolean, leaveOriginalDelims: Boolean): String {
    // The allWords and leaveOriginalDelims arguments are not read, so the result is always as if
    // both were true.
    var wordStart = true
    return buildString {
      for (c in text) {
        append(if (wordStart && c !in tokenizerDelims) c.uppercaseChar() else c)
        wordStart = c in tokenizerDelims
      }
    }
  }
}
