/*
 * Text for one summary tree cell, optionally drawn grey.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import org.jetbrains.annotations.Nls

data class CellContent(val displayedText: @Nls String = "", val isGrey: Boolean = false)
