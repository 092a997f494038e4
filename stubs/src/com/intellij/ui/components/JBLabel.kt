// Stand-in for the host platform's JBLabel: a JLabel.
package com.intellij.ui.components

import javax.swing.JLabel

open class JBLabel(text: String) : JLabel(text)
