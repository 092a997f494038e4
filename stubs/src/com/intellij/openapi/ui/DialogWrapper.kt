// Stand-in for the host platform's DialogWrapper and ValidationInfo: the JDialog is made only in show(); the OK
// action validates, then doOKAction() applies the panel and closes.
package com.intellij.openapi.ui

import java.awt.*
import java.awt.event.*
import javax.swing.*

class ValidationInfo(val message: String)

abstract class DialogWrapper(canBeParent: Boolean) {
  var title: String = ""
  private var centerPanel: JComponent? = null
  private var dialog: JDialog? = null
  private val errorLabel = JLabel(" ").apply { foreground = Color.RED }

  val okAction: Action = object : AbstractAction("OK") {
    override fun actionPerformed(e: ActionEvent?) {
      val errors = doValidateAll()
      errorLabel.text = errors.joinToString("; ") { it.message }.ifEmpty { " " }
      if (errors.isEmpty()) doOKAction()
    }
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected fun init() { centerPanel = createCenterPanel() }

  fun doValidateAll(): List<ValidationInfo> = (centerPanel as? DialogPanel)?.validateAll().orEmpty()

  protected open fun doOKAction() {
    (centerPanel as? DialogPanel)?.apply()
    close()
  }

  private fun close() {
    dialog?.dispose()
  }

  // Builds a new dialog on each call, and this modal dialog blocks until it closes, but no exit
  // code is kept to read afterwards, unlike the platform's DialogWrapper.
  fun show() {
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
      add(JButton(okAction))
      add(JButton("Cancel").apply { addActionListener { close() } })
    }
    val dialog = JDialog(null as java.awt.Frame?, title, true).apply {
      contentPane.add(centerPanel, BorderLayout.CENTER)
      contentPane.add(JPanel(BorderLayout()).apply { add(errorLabel, BorderLayout.NORTH); add(buttons) }, BorderLayout.SOUTH)
      pack()
      setLocationRelativeTo(null)
    }
    this.dialog = dialog
    dialog.isVisible = true
  }
}
