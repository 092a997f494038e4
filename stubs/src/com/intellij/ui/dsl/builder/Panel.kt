// Stand-in for the host platform's Kotlin UI DSL: rows in a GridBagLayout, cells left to right; bindText/bindItem
// bind both ways, bind() copies back on apply, visibleIf follows a property, validationInfo checks on validate.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import java.awt.*
import java.awt.GridBagConstraints.BOTH
import java.awt.GridBagConstraints.EAST
import java.awt.GridBagConstraints.HORIZONTAL
import java.awt.event.*
import javax.swing.*
import javax.swing.text.*

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  val rows = Panel(dialogPanel).apply(init).rows
  rows.forEachIndexed { i, row ->
    row.fillRest()
    dialogPanel.add(row.component, GridBagConstraints(0, i, 1, 1, 1.0, row.weightY, GridBagConstraints.NORTH, BOTH, Insets(0, 0, row.gap, 0), 0, 0))
  }
  if (rows.none { it.weightY > 0 }) dialogPanel.add(Box.createGlue(), GridBagConstraints().apply { gridy = rows.size; weighty = 1.0 })
  return dialogPanel
}

class Panel internal constructor(private val dialogPanel: DialogPanel) {
  internal val rows = mutableListOf<Row>()
  fun row(init: Row.() -> Unit): Row = Row(dialogPanel).apply(init).also { rows += it }
}

enum class BottomGap(val size: Int) { SMALL(8) }

enum class LabelPosition { TOP }

interface Align {
  companion object {
    @JvmField
    val FILL = object : Align {}
  }
}

enum class AlignX : Align { LEFT, RIGHT, FILL }

enum class AlignY : Align { CENTER }

object DslComponentProperty {
  const val VERTICAL_COMPONENT_GAP = "VERTICAL_COMPONENT_GAP"
}

class VerticalComponentGap(top: Boolean, bottom: Boolean)

class MutableProperty<T>(private val getter: () -> T, private val setter: (T) -> Unit) {
  fun get(): T = getter()
  fun set(value: T) = setter(value)
}

class Row internal constructor(internal val dialogPanel: DialogPanel) {
  val component = JPanel(GridBagLayout()).apply { isOpaque = false }
  internal var gap = 4
  private var resizable = false
  private var columns = 0
  private val cells = mutableListOf<Cell<*>>()
  internal val weightY get() = if (resizable) 1.0 else 0.0

  /** Cells keep to the left: what no cell takes goes to an empty last column. */
  internal fun fillRest() {
    if (cells.none { it.constraints.weightx > 0 }) component.add(Box.createHorizontalGlue(), GridBagConstraints().apply { gridx = columns; weightx = 1.0 })
  }

  fun bottomGap(gap: BottomGap) = apply { this.gap = 4 + gap.size }
  fun resizableRow() = apply { resizable = true }

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, this).also { cell ->
    cells += cell
    cell.constraints.gridx = columns++
    if (cell.constraints.gridx > 0) cell.constraints.insets = Insets(0, 6, 0, 0)
    this.component.add(cell.wrapper, cell.constraints)
  }

  fun cell() { component.add(Box.createHorizontalStrut(4), GridBagConstraints().apply { gridx = columns++ }) }
  fun label(text: String) = cell(JLabel(text))
  fun textField() = cell(JBTextField(20))
  fun comment(text: String) = cell(JLabel(text).apply { foreground = Color.GRAY })
  fun button(text: String, action: (ActionEvent) -> Unit) = cell(JButton(text).apply { addActionListener(action) })

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>> =
    cell(ComboBox<T>().apply { items.forEach { addItem(it) }; renderer?.let { setRenderer(it) } })
}

class Cell<T : JComponent> internal constructor(val component: T, private val row: Row) {
  internal val wrapper = JPanel(BorderLayout()).apply { isOpaque = false; add(component) }
  internal val constraints = GridBagConstraints().apply { anchor = GridBagConstraints.WEST }

  fun align(align: Align): Cell<T> = apply {
    with(constraints) {
      when (align) {
        Align.FILL -> { fill = BOTH; weightx = 1.0; weighty = 1.0 }
        AlignX.FILL -> { fill = if (fill == BOTH) BOTH else HORIZONTAL; weightx = 1.0 }
        AlignX.RIGHT -> { anchor = EAST; weightx = 1.0 }
        else -> {}
      }
    }
    (row.component.layout as GridBagLayout).setConstraints(wrapper, constraints)
  }

  fun label(text: String, position: LabelPosition): Cell<T> =
    apply { wrapper.add(JLabel(text), BorderLayout.NORTH) }

  fun applyToComponent(block: T.() -> Unit): Cell<T> = apply { component.block() }

  fun visibleIf(property: ObservableProperty<Boolean>): Cell<T> = apply {
    wrapper.isVisible = property.get()
    property.afterChange { wrapper.isVisible = it }
  }

  fun validationInfo(validation: (Cell<T>, T) -> ValidationInfo?): Cell<T> = apply {
    row.dialogPanel.validations += { validation(this, component) }
  }

  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> = apply {
    // The component gets the property's value only once, here; the platform's bind also reloads it
    // each time the panel is reset.
    componentSet(component, prop.get())
    row.dialogPanel.applyCallbacks += { prop.set(componentGet(component)) }
  }

  fun onChanged(listener: (T) -> Unit): Cell<T> = apply { (component as JComboBox<*>).addActionListener { listener(component) } }
}

fun <T : JTextComponent> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> = apply {
  component.text = property.get()
  component.document.addUndoableEditListener { property.set(component.text) }
  property.afterChange { if (component.text != it) component.text = it }
}

fun <T> Cell<ComboBox<T>>.bindItem(property: ObservableMutableProperty<T>): Cell<ComboBox<T>> = apply {
  component.item = property.get()
  component.addActionListener { property.set(component.item) }
  property.afterChange { if (component.item != it) component.item = it }
}
