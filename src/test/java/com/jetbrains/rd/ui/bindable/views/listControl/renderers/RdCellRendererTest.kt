/*
 * Tests RdCellRenderer, the renderer for list, tree and table cells, along with checkbox views and
 * a popup control used inside renderers. Rendered components are walked depth-first to collect
 * checkbox states, so nesting and order inside grids and style wrappers are checked too. The popup
 * test subclasses ControlWithPopupInRenderer to reach its protected list and chosen-item hook. It
 * then drives the control with synthetic mouse events.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.ui.popup.AbstractPopup
import com.intellij.util.ui.ThreeStateCheckBox
import com.intellij.util.ui.ThreeStateCheckBox.State
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.TreeGridUserObject
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls.ControlWithPopupInRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import net.miginfocom.swing.MigLayout
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class RdCellRendererTest {
  private val project = Project()

  /**
   * A null property value renders as the three-state DONT_CARE.
   */
  private fun checkbox(value: Boolean?) = BeCheckbox(BeRichText(false)).apply { property.value = value }

  /**
   * Collects states depth-first in component order; any non-checkbox leaf must still be a
   * Container or the cast fails.
   */
  private fun states(c: Component): List<State?> =
    if (c is ThreeStateCheckBox) listOf(c.state) else (c as Container).components.flatMap { states(it) }

  @Test
  fun `grids, style controls and checkboxes render in list, tree and table cells`() {
    // Two column alignments are given, one for each table column used below.
    val renderer = RdCellRenderer(project, columnAlignments = listOf(BeAlignment.Left, BeAlignment.Stretch))
    val inner = BeGrid().addElement(checkbox(false))
    // The grid holds true, then a style control wrapping null, then a nested grid with false. The
    // expected SELECTED, DONT_CARE, NOT_SELECTED shows that both the wrapper and the nesting
    // render through to their checkboxes.
    val grid = BeGrid().addElement(checkbox(true)).addElement(BeStyleControl(checkbox(null)), BeSizingType.Fill).addElement(inner)
    assertEquals(listOf(State.SELECTED, State.DONT_CARE, State.NOT_SELECTED),
      states(renderer.getListCellRendererComponent(JList(), grid, 0, false, false)))
    // Selection and focus on the cell leave the rendered states unchanged.
    assertEquals(listOf(State.SELECTED, State.DONT_CARE, State.NOT_SELECTED),
      states(renderer.getListCellRendererComponent(JList(), grid, 0, true, true)))

    // A tree cell value is a node holding a TreeGridUserObject, whose line's cells are what gets
    // rendered.
    val node = DefaultMutableTreeNode(TreeGridUserObject(Lifetime.Eternal.createNested(), BeTreeGridLine(listOf(checkbox(true)))))
    DefaultMutableTreeNode().add(node)
    assertEquals(listOf(State.SELECTED), states(renderer.getTreeCellRendererComponent(JTree(), node, false, false, true, 0, false)))
    // A table cell value is the control itself, rendered in column 1, which has the Stretch
    // alignment.
    assertEquals(listOf(State.NOT_SELECTED), states(renderer.getTableCellRendererComponent(JTable(), checkbox(false), false, false, 0, 1)))
    assertTrue(renderer.isCellEditable(grid))
  }

  @Test
  fun `a checkbox view writes its toggled state back, a control without a view is an error`() {
    val model = checkbox(false)
    val box = model.getView(Lifetime.Eternal, project) as ThreeStateCheckBox
    // Each click flips the model property, from false to true and back to false.
    box.doClick()
    assertEquals(true, model.property.value)
    box.doClick()
    assertEquals(false, model.property.value)

    // A model type with no registered view fails with IllegalStateException, and the message names
    // the type.
    val error = assertFailsWith<IllegalStateException> { BeTreeGridLine(emptyList()).getView(Lifetime.Eternal, project) }
    assertTrue(error.message!!.contains("BeTreeGridLine"))
  }

  /**
   * Exposes the protected list and counts choices. mySetItemChosen is assigned before init, and
   * init is passed the container, true, 1 and the popup values.
   */
  private class ButtonWithPopup(project: Project, container: BeControl, values: List<BeControl>) :
    ControlWithPopupInRenderer(project, MigLayout(), container) {
    var chosen = 0

    init {
      mySetItemChosen = { chosen++ }
      init(container, true, 1, values)
    }

    val list get() = myList

    /**
     * A mouse press on the control opens the popup list.
     */
    fun press() = dispatchEvent(MouseEvent(this, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false))

    /**
     * Selecting an index and then clicking the list picks that entry.
     */
    fun choose(index: Int) {
      myList.selectedIndex = index
      myList.dispatchEvent(MouseEvent(myList, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))
    }
  }

  @Test
  fun `the popup list opens below the control, choosing from it clicks the button or flips the toggle`() {
    val button = BeButton(BeRichText(false))
    val toggle = BeToggleButton(BeRichText(false))
    var clicks = 0
    button.action.click.advise(Lifetime.Eternal) { clicks++ }
    val container = BeButton(BeRichText(false)).apply { visible.set(ControlVisibility.Visible) }
    val view = ButtonWithPopup(project, container, listOf(button, toggle))

    // The control sits at x 0, y 20 and is 80 by 10; the test expects the popup at (0, 10).
    view.setBounds(0, 20, 80, 10)
    view.press()
    assertEquals(Point(0, 10), (PopupUtil.getPopupContainerFor(view.list) as AbstractPopup).location?.point)
    view.choose(0)
    view.press()
    view.choose(1)
    // This third choice follows no new press, so it leaves clicks at 1 and chosen at 2: the button
    // was clicked once and the toggle checked once.
    view.choose(0)
    assertEquals(1, clicks)
    assertEquals(true, toggle.isChecked.value)
    assertEquals(2, view.chosen)

    // The new control is built from the now disabled container, so a press and a choice leave
    // clicks unchanged.
    container.enabled.value = false
    val disabled = ButtonWithPopup(project, container, listOf(button))
    disabled.press()
    disabled.choose(0)
    assertEquals(1, clicks)
  }
}
