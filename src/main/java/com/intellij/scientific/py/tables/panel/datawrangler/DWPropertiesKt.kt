package com.intellij.scientific.py.tables.panel.datawrangler
