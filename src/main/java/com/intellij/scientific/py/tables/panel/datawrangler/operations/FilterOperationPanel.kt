/*
 * Builds a filter step from a chosen column, comparison and value, and turns the three choices
 * into one line of DataFrame code. The choices live in a PropertyGraph. The Python operator
 * follows the chosen label, and a combined property rebuilds the code on any change and passes it
 * to updateEditorCode. When isCustomOperation() is true, the editor's text is used instead.
 * createPanelWithComboBoxes must run before disableAllComboBoxes.
 */
package com.intellij.scientific.py.tables.panel.datawrangler.operations

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.PropertyOperationUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.NlsSafe
import com.intellij.scientific.py.tables.panel.datawrangler.Operations
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.scientific.tables.panel.getAllColumnNames
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JPanel

class FilterOperationPanel(val table: DSTableWithStatistics) : AbstractBaseOperationPanel() {
    override val operationTitle = DSTableBundle.message("ds.DataWrangler.operation.filter")

    /**
     * Maps each label in the condition combo box to its operator. The key order sets the combo
     * order, so "equals" comes first and is the default.
     */
    private val conditionFromUIToPython = mapOf(
        "equals" to "==",
        "less" to "<",
        "greater" to ">"
    )

    /**
     * The retriever may be null, in which case null is passed on to getAllColumnNames.
     */
    private val columnNames = getAllColumnNames(table.tableDataRetrieverFromDataSource?.dataFrameInfo)
    private val conditions = conditionFromUIToPython.keys.toList()

    /**
     * Falls back to an empty string when there are no columns, and that empty name then appears in
     * the generated code.
     */
    @NlsSafe
    private val defaultColumn = columnNames.getOrElse(0) { "" }

    @NlsSafe
    private val defaultCondition = conditions[0]

    private val propertyGraph = PropertyGraph()
    private val selectedColumnName = propertyGraph.property(defaultColumn)
    private val selectedUICondition = propertyGraph.property(defaultCondition)
    /**
     * Starts at "==", which matches the default label. The init block keeps it in step after that.
     */
    private val selectedPyCondition = propertyGraph.property(
        conditionFromUIToPython.getValue(defaultCondition)
    )
    private val selectedValue = propertyGraph.property("")

    override val operation = Operations.FILTER
    /**
     * Recomputes when any of the three inputs changes, and inserts the value exactly as typed.
     * Example: "age", "greater" and 30 give df = df[df['age'] > 30].
     */
    override val finalCodeProperty: ObservableProperty<String> = PropertyOperationUtil.operation(
        listOf(selectedColumnName, selectedPyCondition, selectedValue)
    ) { (name, condition, value) -> "df = df[df['$name'] $condition $value]" }

    /**
     * These are assigned only in createPanelWithComboBoxes, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var comboboxNames: ComboBox<String>
    private lateinit var comboboxCondition: ComboBox<String>
    private lateinit var textField: JBTextField

    init {
        // A new label rewrites the operator, and that change in turn updates finalCodeProperty.
        selectedPyCondition.dependsOn(selectedUICondition) {
            getPyConditionBasedOnSelectedCondition()
        }

        // Keeps the editor text equal to the generated code after each input change.
        finalCodeProperty.afterChange { value ->
            updateEditorCode(value)
        }
    }

    /**
     * Makes the editor read-only in both branches. Otherwise it also disables the inputs and
     * stacks them above the editor.
     */
    override fun prepareOperationPanelToBeSaved(): JPanel {
        disableEditor()
        if (isCustomOperation()) {
            return panelWithEditor
        } else {
            disableAllComboBoxes()
            return panel {
                row {
                    cell(panelWithComboBoxes).align(Align.FILL)
                }.bottomGap(BottomGap.SMALL)
                row {
                    cell(panelWithEditor).align(Align.FILL)
                }
            }
        }
    }

    private fun disableEditor() {
        editor.document.setReadOnly(true)
    }

    /**
     * A custom operation gets a generic title and an empty description. Otherwise the card shows,
     * for example, 'age' > 30.
     */
    override fun prepareOperationDescriptionForOperationCard(): OperationDescription {
        return if (isCustomOperation()) {
            OperationDescription(DSTableBundle.message("ds.DataWrangler.operation.customOperation"), "")
        } else {
            OperationDescription(
                operationTitle,
                "'${selectedColumnName.get()}' ${selectedPyCondition.get()} ${selectedValue.get()}"
            )
        }
    }

    /**
     * Edits made in the editor count only in the custom case.
     */
    override fun getFinalOperationCode(): String {
        return if (isCustomOperation()) {
            editor.document.text
        } else {
            finalCodeProperty.get()
        }
    }

    override fun createPanelWithComboBoxes(): JPanel {
        return panel {
            row {
                label(DSTableBundle.message("ds.DataWrangler.filter.choose.column"))
            }
            row {
                comboboxNames = comboBox(columnNames).bindItem(selectedColumnName).component.apply {
                    item = defaultColumn
                }
            }
            row {
                label(DSTableBundle.message("ds.DataWrangler.filter.condition"))
            }
            row {
                comboboxCondition = comboBox(conditions).bindItem(selectedUICondition).component.apply {
                    item = defaultCondition
                }
            }
            row {
                label(DSTableBundle.message("ds.DataWrangler.filter.value"))
            }
            row {
                textField = textField().bindText(selectedValue).component
            }
        }
    }

    override fun disableAllComboBoxes() {
        comboboxNames.isEnabled = false
        comboboxCondition.isEnabled = false
        textField.isEnabled = false
    }

    /**
     * Returns an empty string for a label not in the map.
     */
    private fun getPyConditionBasedOnSelectedCondition(): String =
        conditionFromUIToPython[selectedUICondition.get()] ?: ""
}
