package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.scientific.tables.DSTableDataRetrieverFromDataSourceImpl

// data of one transformation step: its table data retriever and the internal table variable name
data class OneTransformationStepData(val tableDataRetriever: DSTableDataRetrieverFromDataSourceImpl, val internalTableVariableName: String)
