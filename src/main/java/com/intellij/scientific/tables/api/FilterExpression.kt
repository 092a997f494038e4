/*
 * Describes a row filter as one column, a comparison and a Python value. Only the six plain
 * comparisons map to an operator; the membership and string tests have none.
 */
package com.intellij.scientific.tables.api

import com.intellij.database.datagrid.GridColumn

/** A row filter of a table. [SingleExpression.filterValue] is Python source, such as a number or a quoted string. */
sealed class FilterExpression {
  class SingleExpression(val column: GridColumn, val condition: FilterComparisonType, val filterValue: String) : FilterExpression()
}

/** [pythonOperator] is the comparison operator for the common comparisons, null for the others. */
enum class FilterComparisonType(val pythonOperator: String?) {
  EQUAL("=="), NOT_EQUAL("!="), LESS("<"), LESS_OR_EQUAL("<="), GREATER(">"), GREATER_OR_EQUAL(">="),
  IN(null), NOT_IN(null), CONTAINS(null), STARTS_WITH(null), ENDS_WITH(null),
}
