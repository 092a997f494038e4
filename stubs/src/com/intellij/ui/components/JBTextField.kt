// Stand-in for the host platform's JBTextField: a JTextField.
package com.intellij.ui.components

import javax.swing.JTextField

open class JBTextField(columns: Int) : JTextField(columns)
