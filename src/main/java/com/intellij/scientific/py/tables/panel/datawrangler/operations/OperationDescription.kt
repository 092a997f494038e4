/*
 * Pairs a card title with short description text for one operation.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.operations

import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe

data class OperationDescription(@NlsContexts.Label val title: String, @NlsSafe val description: String)
