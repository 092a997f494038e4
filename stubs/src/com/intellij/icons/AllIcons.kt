// Stand-in for the host platform's AllIcons: blank 16x16 icons under the names the callers use.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  private fun blank(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))

  object General {
    val Add = blank()
    val HideToolWindow = blank()
  }

  object Actions {
    val Back = blank()
  }

  object Nodes {
    val Folder = blank()
  }
}
