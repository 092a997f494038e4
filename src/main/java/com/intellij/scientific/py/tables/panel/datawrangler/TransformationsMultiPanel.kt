/*
 * Hosts the data wrangler's transformation steps as cards in a CardLayout: one card lists all
 * steps, one holds the panel for composing a new step, and each saved step gets its own card named
 * by its step number. Saving a step appends a clickable OperationCard to the list, records the
 * code in a lazily created DWTransformationsStorage, reloads the table's columns and returns to
 * the list. Deleting a step removes it and every later step from both the list and the cards, then
 * reverts the storage to the step before it. currentStepNumber, shared by these paths, tracks the
 * highest step number shown.
 */
package com.intellij.scientific.py.tables.panel.datawrangler

import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_EMPTY
import com.intellij.scientific.py.tables.panel.datawrangler.DWProperties.GAP_WIDTH
import com.intellij.scientific.py.tables.panel.datawrangler.operations.OperationDescription
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

class TransformationsMultiPanel(val table: DSTableWithStatistics) : JPanel(BorderLayout()) {

  private val cardLayout = CardLayout()
  private val cardPanels = JPanel(cardLayout)
  private val allStepsCenterPanel = JPanel(VerticalLayout(GAP_WIDTH))
  private val newStepPanel = NewStepPanel(this, table)
  /**
   * Number of the latest saved step, with 0 meaning none; step cards are named by this number, so
   * the first step is 1.
   */
  private var currentStepNumber = 0
  /**
   * Created on the first saved step, since it needs the table's command executor and records the
   * table's initial state.
   */
  private lateinit var myTransformationsStorage: DWTransformationsStorage
  /**
   * Request source passed to column reloads and to storage reverts.
   */
  val source = GridRequestSource(DataGridRequestPlace(table.grid))

  init {
    // Card order matters to deleteStep: all-steps is index 0 and new-step is index 1, so step N
    // later sits at index N + 1.
    cardPanels.add(createAllStepsPanel(), ALL_STEPS.toString())
    cardPanels.add(stackBackToAllStepsButtonAndPanel(newStepPanel), NEW_STEP.toString())

    val scrollPane = JBScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).apply {
      border = JBUI.Borders.empty()
      setViewportView(cardPanels)
    }
    add(scrollPane)
  }

  /**
   * Wraps a step panel under a button that returns to the all-steps card.
   */
  private fun stackBackToAllStepsButtonAndPanel(panel: JPanel): JPanel {
    val newBackToAllStepPanelButton = JButton(DSTableBundle.message("ds.DataWrangler.newStepPanel.backToAllTransformations.button"))
    newBackToAllStepPanelButton.icon = AllIcons.Actions.Back
    newBackToAllStepPanelButton.addActionListener { navigateToAllStepsCard() }

    return panel {
      row {
        cell(newBackToAllStepPanelButton)
      }
      row {
        cell(panel).align(Align.FILL)
      }
    }
  }

  /**
   * Called for each completed transformation; the panel becomes this step's card and textToDisplay
   * feeds its summary card in the list.
   */
  fun saveNewTransformationStep(transformationCode: String, panel: JPanel, textToDisplay: OperationDescription) {
    // The first save creates the storage and records the table's initial step; it throws if the
    // table has no command executor.
    if (!::myTransformationsStorage.isInitialized) {
      val dsTableCommandExecutor = table.dsTableCommandExecutor
      myTransformationsStorage = DWTransformationsStorage(dsTableCommandExecutor!!)
      myTransformationsStorage.initialStep(table)
    }
    // Incremented before adding, so the card name and OperationCard number match, e.g. the first
    // save makes card "1".
    currentStepNumber++
    cardPanels.add(stackBackToAllStepsButtonAndPanel(panel), currentStepNumber.toString())

    allStepsCenterPanel.add(OperationCard(currentStepNumber, textToDisplay).also {
      it.onCardClicked { openOperationStep(it.stepNumber) }
      it.onDeleteCardClicked { stepNumber ->
        deleteStep(stepNumber)
      }
    })
    // The storage is updated before the columns reload and the new-step panel refreshes, so both
    // see the transformed table.
    myTransformationsStorage.addNewStep(transformationCode, table)
    table.loader.loadAndSetColumns(source)
    newStepPanel.updateNewStepPanelAfterTransformation(table)
    navigateToAllStepsCard()
  }

  fun navigateToAllStepsCard() {
    cardLayout.show(cardPanels, ALL_STEPS.toString())
  }

  private fun openOperationStep(stepNumber: Int) {
    cardLayout.show(cardPanels, stepNumber.toString())
  }

  private fun createAllStepsPanel(): JPanel {
    val allStepsToolbar = "allStepsToolbar"
    val addNewStepAction = DefaultActionGroup(listOf(AddNewTransformationStep()))

    val topPanel = DataWranglerMainPanel.createSummaryTransformationsTopPanel(
      DSTableBundle.message("ds.DataWrangler.transformations.panel.name"),
      allStepsToolbar,
      addNewStepAction,
      GAP_EMPTY)

    allStepsCenterPanel.border = BorderFactory.createEmptyBorder(GAP_WIDTH, GAP_WIDTH, GAP_WIDTH, GAP_WIDTH)
    allStepsCenterPanel.isOpaque = true
    // The header takes index 0 of the list, so step N's OperationCard lands at index N.
    allStepsCenterPanel.add(topPanel)

    val scrollPane = JBScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).apply {
      border = JBUI.Borders.empty()
      setViewportView(allStepsCenterPanel)
    }
    return JPanel(BorderLayout()).also { it.add(scrollPane) }
  }

  /**
   * Removes the given step and all later ones, walking from the highest step down so lower indices
   * stay valid. With steps 1 to 3 and stepNumberToDelete 2, it removes list indices 3 then 2 and
   * card indices 4 then 3, leaving step 1; the storage then reverts to step 1 and
   * currentStepNumber becomes 1.
   */
  private fun deleteStep(stepNumberToDelete: Int) {
    if (stepNumberToDelete <= currentStepNumber) {
      for (step in currentStepNumber downTo stepNumberToDelete) {
        allStepsCenterPanel.remove(step)
        cardPanels.remove(step + 1)
      }
    }

    myTransformationsStorage.revert(stepNumberToDelete - 1, table, source)
    currentStepNumber = stepNumberToDelete - 1
  }

  /**
   * Toolbar action on the all-steps header that switches to the new-step card.
   */
  inner class AddNewTransformationStep : AnAction({ "Add new Transformation Step" }, AllIcons.General.Add) {
    override fun actionPerformed(e: AnActionEvent) {
      cardLayout.show(cardPanels, NEW_STEP.toString())
    }
  }

  companion object {
    /**
     * Negative, so these card names never clash with step numbers, which start at 1.
     */
    const val ALL_STEPS = -2;
    const val NEW_STEP = -1
  }

}
