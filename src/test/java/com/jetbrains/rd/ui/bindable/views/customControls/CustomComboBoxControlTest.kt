/*
 * Checks the combo box view built from a BeComboBox. Item changes in the model become list data
 * events, and the popup list uses RdCellRenderer. Typed text and validation state flow between
 * view and model, and selection is kept in step both ways. Typed text reaches the model only while
 * no item is selected. After the binding lifetime ends, model changes no longer reach the view.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Test
import javax.swing.JTextField
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener
import javax.swing.plaf.basic.ComboPopup
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CustomComboBoxControlTest {
  private val project = Project()

  @Test
  fun `items reach the list model and typed text reaches the model while nothing is selected`() {
    val first = BeCheckbox(BeRichText(false))
    val combo = BeComboBox().apply { items.add(first) }
    val lifetime = Lifetime.Eternal.createNested()
    val view = combo.getView(lifetime, project) as CustomComboBoxControl
    // Records each list data event as a sign plus its first index: + for added, - for removed, ~
    // for changed.
    val events = ArrayList<String>()
    view.model.addListDataListener(object : ListDataListener {
      override fun intervalAdded(e: ListDataEvent) { events.add("+${e.index0}") }
      override fun intervalRemoved(e: ListDataEvent) { events.add("-${e.index0}") }
      override fun contentsChanged(e: ListDataEvent) { events.add("~${e.index0}") }
    })

    // Adding and then removing item 1 gives +1 and -1; changing the remaining checkbox's property
    // gives a contents change at 0.
    combo.items.add(BeCheckbox(BeRichText(false)))
    combo.items.removeAt(1)
    first.property.value = true
    assertEquals(listOf("+1", "-1", "~0"), events)
    assertEquals(1, view.itemCount)

    // The popup is reached as the first accessible child of the combo's UI.
    val popupList = (view.ui.getAccessibleChild(view, 0) as ComboPopup).list
    assertTrue(popupList.cellRenderer is RdCellRenderer)
    val field = view.components.filterIsInstance<JTextField>().single()
    field.text = "typed"
    assertEquals("typed", combo.text.valueOrNull)
    // An error result sets the outline client property to "error".
    combo.validationResult.set(ValidationResult(ValidationStates.validationError))
    assertEquals("error", view.getClientProperty("JComponent.outline"))

    view.selectedIndex = 0
    assertEquals(0, combo.selectedIndex.value)
    // -1 from the model clears the view's selection.
    combo.selectedIndex.value = -1
    assertEquals(-1, view.selectedIndex)
    combo.selectedIndex.value = 0
    assertEquals(0, view.selectedIndex)
    // While item 0 is selected, typed text is not copied to the model.
    field.text = "ignored"
    assertEquals("typed", combo.text.valueOrNull)

    view.selectedIndex = -1
    assertEquals(-1, combo.selectedIndex.value)
    field.text = "again"
    assertEquals("again", combo.text.valueOrNull)

    // Once the lifetime is terminated, adding an item produces no further event.
    val seen = events.size
    lifetime.terminate()
    combo.items.add(BeCheckbox(BeRichText(false)))
    assertEquals(seen, events.size)
  }
}
