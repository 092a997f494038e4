// Stand-in for the host platform's JBUI: empty borders and the (light) theme's colours.
package com.intellij.util.ui

import java.awt.Color
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  object Borders {
    fun empty(): Border = EmptyBorder(0, 0, 0, 0)
    /**
     * The offsets are used as given, while the platform scales border insets by the UI scale; the
     * colours below are fixed and do not follow the theme.
     */
    fun emptyLeft(offset: Int): Border = EmptyBorder(0, offset, 0, 0)
    fun emptyRight(offset: Int): Border = EmptyBorder(0, 0, 0, offset)
  }

  object CurrentTheme {
    object Notification {
      val BACKGROUND = Color(0xF2F5F9)
    }

    object ToolWindow {
      fun background(): Color = Color(0xF7F8FA)
    }
  }
}
