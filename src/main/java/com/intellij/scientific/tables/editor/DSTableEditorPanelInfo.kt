package com.intellij.scientific.tables.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.scientific.tables.api.FilterExpression
import javax.swing.JPanel

/** How a table editor shows a table: the [panel] it fills, whether the header shows statistics, the first filter. */
class DSTableEditorPanelInfo(
  val panel: JPanel,
  val file: VirtualFile?,
  val tableName: String?,
  isReadOnly: Boolean,
  parentDisposable: Disposable?,
  val project: Project,
  isTransposed: Boolean,
  isSliced: Boolean,
  val showStatistics: Boolean,
  isColumnTypesShown: Boolean,
  val filter: FilterExpression?,
)
