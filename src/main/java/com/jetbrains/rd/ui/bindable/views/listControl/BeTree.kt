/*
 * A Swing tree over a DefaultTreeModel that mirrors a BeTreeGrid view model. At construction it
 * sets its border, strips the Enter key bindings in list mode, and binds its busy indicator and
 * empty text to the model for the given lifetime. Data requests report NO_NEW_ACTION as true and
 * pass every other key to treeGetData with the model's control id. Tooltips come from the deepest
 * renderer component under the mouse, falling back to the tree's own tooltip.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bindable.views.listControl.utils.getDeepestRendererComponentByEvent
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText

import java.awt.event.KeyEvent
import java.awt.event.MouseEvent

import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultTreeModel

class BeTree(
  lifetime: Lifetime,
  treeModel: DefaultTreeModel,
  val showAsList: Boolean,
  private val viewModel: BeTreeGrid
) : Tree(treeModel), DataProvider {
  private val logger = Logger.getInstance(BeTree::class.java)

  init {
    if (!showAsList)
      // Tree mode gets a 4-pixel left inset, while list mode gets no inset.
      border = JBEmptyBorder(0, 4, 0, 0)
    else {
      border = JBEmptyBorder(0)

      // Drop the default Enter binding in list mode
      val enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)
      // Enter is removed from both the focused-window map and the focused map, since a binding in
      // either could still act on Enter; each map may be null, hence the safe calls.
      SwingUtilities.getUIInputMap(this, JComponent.WHEN_IN_FOCUSED_WINDOW)?.remove(enterKey)
      SwingUtilities.getUIInputMap(this, JComponent.WHEN_FOCUSED)?.remove(enterKey)
    }

    // setPaintBusy follows the progress values for as long as the lifetime lasts.
    bindProgress(lifetime, viewModel.progress) { setPaintBusy(it) }
    emptyText.bindToBeEmptyText(lifetime, viewModel.emptyText)
  }

  override fun getData(dataId: String): Any? =
    when {
      LangDataKeys.NO_NEW_ACTION.`is`(dataId) -> true
      else -> treeGetData(this, viewModel.controlId.value, dataId, logger)
    }

  override fun shouldShowBusyIconIfNeeded(): Boolean =
    true

  /**
   * Renders the row under the cursor again with the tree's renderer, finds the deepest component
   * the event hits, then walks up toward the tree and returns the first non-null tooltip.
   */
  private fun getRendererComponentToolTip(event: MouseEvent): String? {
    val point = event.point
    val path = getPathForLocation(point.x, point.y) ?: return null
    val bounds = getPathBounds(path) ?: return null
    val row = getRowForPath(path)
    // getRowForPath gives -1 when the path has no visible row.
    if (row == -1) return null
    val renderer = cellRenderer ?: return null
    val component = renderer.getTreeCellRendererComponent(this, path.lastPathComponent, isRowSelected(row), super.isExpanded(row), model.isLeaf(path.lastPathComponent), row, true)
    if (component !is JComponent) return null
    val eventRendererComponent = getDeepestRendererComponentByEvent(component, bounds, event) ?: return null
    return pathToRoot(eventRendererComponent, this).mapNotNull { it as? JComponent  }.mapNotNull { it.toolTipText }.firstOrNull()
  }

  override fun getToolTipText(event: MouseEvent?): String? {
    // The no-argument super call returns the tooltip set on the tree itself.
    if (event == null) return super.getToolTipText()

    getRendererComponentToolTip(event)?.let {
      return it
    }

    return super.getToolTipText()
  }
}
