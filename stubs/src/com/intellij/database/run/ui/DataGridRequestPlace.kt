// Stand-in for the host data grid's request place: which grid a request comes from.
package com.intellij.database.run.ui

import com.intellij.database.datagrid.DataGrid

class DataGridRequestPlace(grid: DataGrid?)
