package com.intellij.scientific.py.tables.api

/** The kind of Python value a table shows, which decides how the commands read it. */
enum class PyDevdID { DATA_FRAME, DATASET }
