/*
 * Helpers for Swing trees and tree tables that show backend grid lines. They set child
 * indentation, find the node under a mouse point, and gather the control ids of the selected rows
 * into a BeControlConstant for the data id the provider recognizes. Backend action groups can be
 * attached as a popup menu and keyboard shortcuts, and both are removed when the given lifetime
 * terminates. An indefinite progress property can be bound to a busy flag. Node ids are read
 * through treeGridUserObject, so each selected node must be a DefaultMutableTreeNode.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.ui.PopupHandler
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.jetbrains.ide.model.uiautomation.AbstractProgress
import com.jetbrains.ide.model.uiautomation.BeControlConstant
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ChildOffsetSize
import com.jetbrains.ide.model.uiautomation.IndefiniteProgress
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bindable.BeActionSupport
import com.jetbrains.rd.ui.bindable.BeControlsConstantProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.string.printToString
import java.awt.Point
import javax.swing.JComponent
import javax.swing.event.TreeSelectionEvent
import javax.swing.plaf.basic.BasicTreeUI
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

fun Tree.setChildIndent(size: ChildOffsetSize) {
  // Throws ClassCastException if the installed UI is not a BasicTreeUI.
  val treeUI = getUI() as BasicTreeUI
  when (size) {
    ChildOffsetSize.NONE -> {
      treeUI.setLeftChildIndent(0)
      treeUI.setRightChildIndent(0)
    }
    // SMALL uses a left indent of 3 and a right indent of 9 pixels; any other size leaves the
    // current indents unchanged.
    ChildOffsetSize.SMALL -> {
      treeUI.setLeftChildIndent(3)
      treeUI.setRightChildIndent(9)
    }
    else -> return
  }
}

/**
 * Returns a string of level spaces, for example "   " for 3; zero or a negative level gives an
 * empty string.
 */
fun spaces(level: Int): String {
  val sb = StringBuilder()
  for (i in 0 until level) sb.append(' ')
  return sb.toString()
}

fun BeTreeGridLine.propsToLog(): String {
  return "" + isExpanded.value + "" + isSelected.value + "" + children.size
}

fun DefaultMutableTreeNode.toLog(): String {
  return if (isRoot) "" else treeGridUserObject(this).toLog()
}

fun TreeSelectionEvent.toLog(): String {
  return "" + this.oldLeadSelectionPath + "" + this.newLeadSelectionPath + "" + this.path + "" + this.isAddedPath + "" + this.paths.size
}

/**
 * A point outside every row or column gives null; otherwise the column is ignored and the path of
 * that row in the inner tree is returned.
 */
fun TreeTable.getPathForLocation(p: Point): TreePath? {
  val row = this.rowAtPoint(p)
  val column = this.columnAtPoint(p)
  if (row < 0 || column < 0) {
    return null
  }
  return this.tree.getPathForRow(row)
}

fun TreeTable.nodeAtPoint(p: Point): Any? {
  val treePath = getPathForLocation(p) ?: return null
  return treePath.lastPathComponent
}

fun Tree.nodeAtPoint(p: Point): Any? {
  // Unlike the table variant, the closest row is used, so a point below the last row still hits
  // that row; null comes back only when the tree has no rows.
  val treePath = getClosestPathForLocation(p.x, p.y) ?: return null
  return treePath.lastPathComponent
}

/**
 * A TreeTable is paired with its inner tree and a Tree with itself; any other value throws
 * IllegalArgumentException.
 */
fun getComponentAndTree(component: Any?): Pair<JComponent, Tree> {
  if (component is TreeTable) {
    return Pair(component, component.tree)
  } else if (component is Tree) {
    return Pair(component, component)
  } else throw IllegalArgumentException("")
}

/**
 * Returns the control ids of the selected rows when [dataId] is the selection data id,
 * or null when it is another id or nothing is selected.
 */
fun treeGetData(tree: Tree, enclosingControlId: String?, dataId: String, logger: Logger? = null): List<BeControlConstant>? {
  if (!BeControlsConstantProvider.dataId.`is`(dataId)) {
    return null
  }

  if (tree.selectionCount == 0) {
    return null
  }

  val selectedIds = ArrayList<String?>()

  val selectionPaths = tree.selectionPaths
  // Ids follow the order of the selection paths, and each path's last component must be a
  // DefaultMutableTreeNode or the cast in treeNodeId throws.
  for (path in selectionPaths) {
    selectedIds.add(treeNodeId(path))
  }

  if (logger != null && logger.isTraceEnabled) {
    val selectedIdsToLog = selectedIds.printToString()
    logger.trace("" + dataId + "" + enclosingControlId + "" + selectedIdsToLog)
  }
  // All selected ids go into one constant, so the list always holds exactly one element.
  return listOf(BeControlConstant(enclosingControlId, selectedIds))
}

private fun treeNodeId(path: TreePath): String? {
  return treeGridUserObject(path.lastPathComponent as DefaultMutableTreeNode).line.controlId.value
}

fun tableGetData(table: TreeTable, enclosingControlId: String?, dataId: String, logger: Logger? = null): List<BeControlConstant>? {
  val tree = table.tree
  if (!BeControlsConstantProvider.dataId.`is`(dataId)) {
    return null
  }

  // When the data id matches but no row is selected, null is returned here, just as for a
  // non-matching data id.
  if (table.selectedRowCount == 0) {
    return null
  }

  val selectedIds = ArrayList<String?>()

  for (selectedRow in table.selectedRows) {
    // Selected rows are view indices; converting them to model indices keeps the ids correct when
    // rows are sorted or filtered, for example view row 0 showing model row 3.
    val modelRow: Int = table.convertRowIndexToModel(selectedRow)
    val path = tree.getPathForRow(modelRow)
    selectedIds.add(treeNodeId(path))
  }

  if (logger != null && logger.isTraceEnabled) {
    val selectedIdsToLog = selectedIds.printToString()
    logger.trace("" + dataId + "" + enclosingControlId + "" + selectedIdsToLog)
  }
  return listOf(BeControlConstant(enclosingControlId, selectedIds))
}

fun JComponent.addBackendContextMenu(
  lt: Lifetime,
  project: Project,
  resharperGroupId: String
) {
  // If the backend group cannot be created, neither the popup menu nor the shortcuts are
  // installed.
  val toolbarActionGroup = BeActionSupport.getInstance(project).createBackendActionGroup(resharperGroupId) ?: return
  val listener = PopupHandler.installPopupMenu(this, toolbarActionGroup, "")
  lt.onTermination {
    removeMouseListener(listener)
  }

  this.registerShortcuts(lt, project, resharperGroupId)
}

fun JComponent.registerShortcuts(
  lt: Lifetime,
  project: Project,
  resharperGroupId: String
) {
  val actionSupport = BeActionSupport.getInstance(project)
  val action = actionSupport.getBackendActionGroup(resharperGroupId) ?: return
  // The nested disposable ties each shortcut registration to lt, so the shortcuts are unregistered
  // when it terminates.
  val nested = lt.createNestedDisposable()
  // action groups are walked into their children, plain actions are leaves
  TreeTraverse.thisAndDescendantsDfs(action) { current: AnAction ->
    (current as? ActionGroup)?.getChildren(null)?.asSequence() ?: emptySequence()
  }
    .mapNotNull {
      // The depth-first walk includes the root group itself, and actions without a shortcut are
      // dropped.
      val shortcut = actionSupport.getShortcut(it) ?: return@mapNotNull null
      it to shortcut
    }
    .forEach { (descendantAction, shortcut) ->
      descendantAction.registerCustomShortcutSet(CustomShortcutSet(shortcut), this, nested)
    }
}

fun bindProgress(lifetime: Lifetime, progress: IProperty<AbstractProgress>, setBusy: (Boolean) -> Unit) {
  // viewNotNull gives each non-null progress value its own lifetime, so replacing the progress
  // ends the subscription to the old inProgress property.
  progress.viewNotNull(lifetime) { lt, progress ->
    if (progress !is IndefiniteProgress) return@viewNotNull
    progress.inProgress.adviseNotNull(lt) { setBusy(it) }
  }
}
