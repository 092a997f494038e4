// Stand-in for the host platform's StringUtil: the string helpers that the callers use.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun toLowerCase(text: String): String = text.lowercase()

  @JvmStatic
  fun replace(text: String, oldS: String, newS: String): String = text.replace(oldS, newS)

  /**
   * Upper-cases the first letter of each word (of the first word only unless allWords). Words end at any character of
   * tokenizerDelims; the delimiters stay when leaveOriginalDelims, else each becomes a space.
   */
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
