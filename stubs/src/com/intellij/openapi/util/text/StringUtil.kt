// Stand-in for the host platform's StringUtil: the string helpers that the callers use.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun toLowerCase(text: String): String = text.lowercase()

  @JvmStatic
  fun replace(text: String, oldS: String, newS: String): String = text.replace(oldS, newS)

  /** Capitalizes each word (only the first unless allWords); delimiters stay if leaveOriginalDelims, else become spaces. */
  @JvmStatic
  fun capitalizeWords(text: String, tokenizerDelims: String, allWords: Boolean, leaveOriginalDelims: Boolean): String {
    var wordStart = true
    var firstWord = true
    return buildString {
      for (c in text) {
        if (c in tokenizerDelims) {
          append(if (leaveOriginalDelims) c else ' ')
          wordStart = true
        }
        else {
          append(if (wordStart && (allWords || firstWord)) c.uppercaseChar() else c)
          if (wordStart) firstWord = false
          wordStart = false
        }
      }
    }
  }
}
