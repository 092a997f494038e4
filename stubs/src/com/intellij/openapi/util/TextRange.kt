// Stand-in for the host platform's TextRange: a range of offsets in a text, end excluded.
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int)
