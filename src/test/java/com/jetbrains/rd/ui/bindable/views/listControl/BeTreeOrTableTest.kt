/*
 * Tests the Swing tree that a BeTreeGrid model turns into through getView. Model lines become tree
 * nodes, and expansion, selection and progress move between model and tree, in either direction
 * where the test checks it, until the view's lifetime ends. Further tests cover tooltips taken
 * from a line's cell controls, and a backend context menu whose shortcut sees the selected line
 * ids. The helper line builds model lines and ids reads them back from nodes.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeControlConstant
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.IndefiniteProgress
import com.jetbrains.rd.ui.bindable.BeActionSupport
import com.jetbrains.rd.ui.bindable.BeControlsConstantProvider
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Test
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class BeTreeOrTableTest {
  private val project = Project()

  /**
   * Each line holds one checkbox whose tooltip is "tip <id>", so the tooltip test can tell which
   * line's renderer answered.
   */
  private fun line(id: String, expanded: Boolean = false, vararg children: BeTreeGridLine) =
    BeTreeGridLine(listOf(BeCheckbox(BeRichText(false)).apply { tooltip.value = "tip $id" })).apply {
      controlId.value = id
      isExpanded.value = expanded
      this.children.addAll(children)
    }

  /**
   * Reads the control ids of a node's direct children, in node order, through the
   * TreeGridUserObject stored on each child.
   */
  private fun ids(node: Any) = (node as DefaultMutableTreeNode).children().toList().map { treeGridUserObject(it as DefaultMutableTreeNode).line.controlId.value }

  @Test
  fun `lines become nodes, expanded, selected, busy and removed as the model says`() {
    val grid = BeTreeGrid().apply { controlId.value = "grid" }
    val open = line("open", true, line("a"), line("b"))
    val closed = line("closed", false, line("c"))
    grid.lines.addAll(listOf(open, closed))
    val lifetime = Lifetime.Eternal.createNested()
    val tree = grid.getView(lifetime, project) as BeTree
    val root = tree.model.root

    assertEquals(listOf("open", "closed"), ids(root))
    assertEquals(listOf("a", "b"), ids((root as DefaultMutableTreeNode).getChildAt(0)))
    // Visible rows are open, a, b and closed, which makes 4. The child c stays hidden, so row 3 is
    // the collapsed closed line.
    assertEquals(4, tree.rowCount)
    assertTrue(tree.isExpanded(0))
    assertFalse(tree.isExpanded(3))

    // Adding a child to a collapsed line neither expands it nor adds rows. Only setting isExpanded
    // shows c and d, which takes the count from 4 to 6.
    closed.children.add(line("d"))
    assertFalse(closed.isExpanded.value)
    assertEquals(4, tree.rowCount)
    closed.isExpanded.value = true
    assertEquals(6, tree.rowCount)
    // Collapsing in the tree writes back to the model, the reverse of the step above.
    tree.collapseRow(0)
    assertFalse(open.isExpanded.value)

    // The new line is inserted at model index 1 and shows at node index 1; removing a from open
    // leaves only b under it.
    grid.lines.add(1, line("new"))
    open.children.removeAt(0)
    assertEquals(listOf("open", "new", "closed"), ids(root))
    assertEquals(listOf("b"), ids(root.getChildAt(0)))

    val dataId = BeControlsConstantProvider.dataId.name
    // With no line selected, the selection data id yields null rather than an empty constant.
    assertNull(tree.getData(dataId))
    closed.isSelected.value = true
    tree.addSelectionRow(0)
    assertTrue(open.isSelected.value)
    // The constant carries the grid id and the selected line ids, with the model-selected closed
    // listed before the tree-selected open.
    assertEquals(listOf(BeControlConstant("grid", listOf("closed", "open"))), tree.getData(dataId))
    assertNull(tree.getData("other"))
    assertEquals(true, tree.getData("NO_NEW_ACTION"))

    val progress = IndefiniteProgress()
    grid.progress.value = progress
    progress.inProgress.value = true
    assertTrue(tree.isPaintBusy())
    progress.inProgress.value = false
    assertFalse(tree.isPaintBusy())

    // After the view's lifetime ends, model edits no longer reach the tree, so root keeps its 3
    // children.
    lifetime.terminate()
    grid.lines.add(line("late"))
    assertEquals(3, root.childCount)
  }

  @Test
  fun `tooltip of the renderer component under the mouse`() {
    val grid = BeTreeGrid().apply { lines.add(line("x")) }
    val tree = grid.getView(Lifetime.Eternal, project) as BeTree
    // The tree needs a size before rows get bounds; the point 3 px from the row's left edge at mid
    // height lies over the checkbox of line x.
    tree.setSize(300, 200)
    val bounds = tree.getRowBounds(0)
    val event = MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, bounds.x + 3, bounds.y + bounds.height / 2, 0, false)
    assertEquals("tip x", tree.getToolTipText(event))
  }

  @Test
  fun `backend context menu and its shortcuts live as long as the lifetime, actions see the selected ids`() {
    val seen = ArrayList<Any?>()
    val child = object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) { seen.add(e.dataContext.getData(BeControlsConstantProvider.dataId.name)) }
    }
    val group = object : ActionGroup() {
      override fun getChildren(e: AnActionEvent?): Array<AnAction> = arrayOf(child)
    }
    val key = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0)
    // The group and the F5 shortcut are registered on the project's BeActionSupport, where
    // addBackendContextMenu looks them up by group id.
    BeActionSupport.getInstance(project).apply {
      registerBackendActionGroup("group", group)
      registerShortcut(child, KeyboardShortcut(key, null))
    }
    val grid = BeTreeGrid().apply { controlId.value = "grid"; lines.add(line("x").apply { isSelected.value = true }) }
    val component = grid.getView(Lifetime.Eternal, project)
    val lifetime = Lifetime.Eternal.createNested()
    val listeners = component.mouseListeners.size
    component.addBackendContextMenu(lifetime, project, "group")
    // An unknown group id adds no mouse listener, so the count rises by exactly 1 across both
    // calls.
    component.addBackendContextMenu(lifetime, project, "unknown")
    assertEquals(listeners + 1, component.mouseListeners.size)
    // The shortcut is bound in the focused-window input map; running its action calls child, whose
    // data context holds the grid id and the selected x.
    val binding = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key)
    component.actionMap.get(binding).actionPerformed(ActionEvent(component, 0, ""))
    assertEquals(listOf<Any?>(listOf(BeControlConstant("grid", listOf("x")))), seen)

    // Ending the lifetime removes both the mouse listener and the key binding.
    lifetime.terminate()
    assertEquals(listeners, component.mouseListeners.size)
    assertNull(component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key))
  }
}
