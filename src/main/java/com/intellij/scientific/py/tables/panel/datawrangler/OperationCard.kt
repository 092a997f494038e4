/*
 * Draws one transformation step as a rounded card with the step number, a bold title over its
 * description, and a Delete link. onCardClicked adds a listener for clicks on the card.
 * onDeleteCardClicked stores the callback that the Delete link calls with the step number. That
 * callback is lateinit, so pressing Delete before onDeleteCardClicked throws. Painting fills a
 * rounded shape in the notification background and outlines it in the tool-window colour. The
 * inner panel is transparent so this fill shows through.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.openapi.ui.DialogPanel
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_WIDTH
import com.intellij.scientific.py.tables.panel.datawrangler.operations.OperationDescription
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.VerticalComponentGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D
import javax.swing.BorderFactory

// represents one card itself
class OperationCard(val stepNumber: Int, textToDisplay: OperationDescription) : JBPanel<OperationCard>() {

  private lateinit var deleteAction: (Int) -> Unit

  init {
    isOpaque = true
    border = BorderFactory.createEmptyBorder(GAP_WIDTH, GAP_WIDTH, GAP_WIDTH, GAP_WIDTH)
    layout = BorderLayout()
    // Only '<' in the description is escaped, so text like "a < b" is not read as a tag. The title
    // goes into the HTML unchanged.
    val textContent = "<html><b>${textToDisplay.title}</b><br>${textToDisplay.description.replace("<", "&lt;")}</html>"
    val deleteStep = LinkLabel<Unit>("Delete", null) { _, _ ->
      deleteAction(stepNumber) // notify the listener that this step is to be deleted
    }
    deleteStep.border = null
    val panelWithContent: DialogPanel = panel {
      row {
        label(stepNumber.toString())
          .applyToComponent {
            // Turns off the extra top and bottom gaps the DSL would add around this label.
            putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(false, false))
            foreground = JBColor.GRAY
            font = JBFont.h4().asBold()
          }
        // Empty cells add spacing between the number, the text and the link.
        cell()
        label(textContent).applyToComponent {
          putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(false, false))
          foreground = JBColor.BLACK
          alignmentX = LEFT_ALIGNMENT
        }
        cell()
        cell(deleteStep).align(AlignX.RIGHT)
      }.resizableRow()
    }
    // Without this the panel would paint over the rounded background.
    panelWithContent.isOpaque = false
    add(panelWithContent, BorderLayout.CENTER)
  }

  fun onCardClicked(action: () -> Unit) {
    // Each call adds one more listener, so a click runs every action registered so far.
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent?) {
        action()
      }
    })
  }

  fun onDeleteCardClicked(action: (Int) -> Unit) {
    deleteAction = action
  }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    // Drawing on a copy keeps the antialiasing hint and colour from reaching the caller's
    // Graphics.
    val g2d = g.create() as Graphics2D
    // The arc width and height are both 15 pixels.
    val arc = 15 // edge arc
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2d.color = BG_COLOR
    g2d.fill(RoundRectangle2D.Double(0.0, 0.0, width.toDouble(), height.toDouble(), arc.toDouble(), arc.toDouble()))
    g2d.color = PARENT_BG_COLOR
    g2d.draw(RoundRectangle2D.Double(0.0, 0.0, width.toDouble(), height.toDouble(), arc.toDouble(), arc.toDouble()))
    g2d.dispose()
  }

  companion object {
    val BG_COLOR: Color = JBUI.CurrentTheme.Notification.BACKGROUND
    val PARENT_BG_COLOR: Color = JBUI.CurrentTheme.ToolWindow.background()
  }
}
