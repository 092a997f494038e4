/*
 * Lets an operation panel supply its Swing component when needed.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.operations

import javax.swing.JPanel

interface OperationPanel {
    fun createComponent(): JPanel
}
