/*
 * Kinds of table, each with the address of its library's documentation.
 */
package com.intellij.scientific.tables.api

enum class DSTableDataType(val documentationUrl: String) {
  PANDAS_DATA_FRAME("https://pandas.pydata.org/docs/reference/frame.html"),
  HF_DATASET("https://huggingface.co/docs/datasets/"),
}
