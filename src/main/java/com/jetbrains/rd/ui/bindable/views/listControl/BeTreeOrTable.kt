/*
 * Binds a tree-grid model to a Swing tree whose hidden root takes the top-level lines as children.
 * Additions and removals of lines are handled by a subscriber created for each parent node. The
 * public helpers keep a node's expanded and selected state in sync with its line in both
 * directions, refresh a node when a cell renderer reports a change, and set the visible row count.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IViewableList
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.ToolTipManager
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

class BeTreeOrTable(private val project: Project) : ViewBinder<BeTreeGrid> {
  /**
   * Passed to each children subscriber.
   */
  private val name = javaClass.simpleName

  override fun bind(viewModel: BeTreeGrid, lifetime: Lifetime): JComponent {
    val root = DefaultMutableTreeNode()
    val treeModel = DefaultTreeModel(root)
    val tree = BeTree(lifetime, treeModel, false, viewModel)
    // The root is hidden and root handles are shown, so top-level lines appear as roots with their
    // own expand controls.
    tree.isRootVisible = false
    tree.showsRootHandles = true
    tree.cellRenderer = RdCellRenderer(project, false, listOf(BeAlignment.Left))
    // A JTree shows cell tooltips only after it is registered with the shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree)
    // Top-level lines attach under the invisible root, and here the tree serves as both the tree
    // and the component.
    subscribeChildrenToUpdates(lifetime, tree, tree, treeModel, root, viewModel.lines)
    return tree
  }

  fun subscribeChildrenToUpdates(
    lifetime: Lifetime,
    tree: Tree,
    component: JComponent,
    treeModel: DefaultTreeModel,
    parent: DefaultMutableTreeNode,
    children: IViewableList<BeTreeGridLine>
  ) {
    // One subscription per parent node, ending with the given lifetime.
    children.adviseAddRemove(lifetime, BeTreeOrTableSubscribeChildrenToUpdates(this, lifetime, name, treeModel, parent, tree, component))
  }

  /**
   * Keeps a line's isExpanded and its node's expansion in sync in both directions. Expansion
   * events for other nodes are ignored by an identity check, and the listener is removed when the
   * lifetime ends.
   */
  fun bindExpanded(lifetime: Lifetime, line: BeTreeGridLine, name: String, node: DefaultMutableTreeNode, tree: Tree) {
    line.isExpanded.advise(lifetime) { expanded ->
      val path = TreePath(node.path)
      // collapsePath would first expand the path's collapsed ancestors
      if (expanded) tree.expandPath(path) else if (tree.isExpanded(path)) tree.collapsePath(path)
    }
    val listener = object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent) {
        if (event.path.lastPathComponent === node) line.isExpanded.set(true)
      }

      override fun treeCollapsed(event: TreeExpansionEvent) {
        if (event.path.lastPathComponent === node) line.isExpanded.set(false)
      }
    }
    tree.addTreeExpansionListener(listener)
    lifetime.onTermination { tree.removeTreeExpansionListener(listener) }
  }

  /**
   * The same two-way pattern for selection: model changes add or remove the node's path, and tree
   * selection events write back into the line.
   */
  fun bindSelection(lifetime: Lifetime, component: JComponent, line: BeTreeGridLine, node: DefaultMutableTreeNode) {
    val tree: JTree = getComponentAndTree(component).second
    line.isSelected.advise(lifetime) { selected ->
      if (selected) tree.addSelectionPath(TreePath(node.path)) else tree.removeSelectionPath(TreePath(node.path))
    }
    // Runs on every selection change anywhere in the tree, not only for this node, and sets this
    // line to whether its own path is currently selected.
    val listener = TreeSelectionListener { line.isSelected.set(tree.isPathSelected(TreePath(node.path))) }
    tree.addTreeSelectionListener(listener)
    lifetime.onTermination { tree.removeTreeSelectionListener(listener) }
  }

  /**
   * Each column element that has a renderer gets an update callback that marks the node changed in
   * the tree model and repaints the component; elements without a renderer are skipped. Every
   * lookup builds a new renderer through the registry's factory.
   */
  fun invalidateTreeOnRendererUpdate(line: BeTreeGridLine, lifetime: Lifetime, treeModel: DefaultTreeModel, node: DefaultMutableTreeNode, component: JComponent) {
    val registry = ViewRegistry.getInstance(project)
    for (element in line.columnElements) {
      registry.getRenderer(element)?.addUpdate(element, lifetime) {
        treeModel.nodeChanged(node)
        component.repaint()
      }
    }
  }

  /**
   * Only a JTree takes the row count. Any component is revalidated so layout picks up the new
   * preferred size.
   */
  fun updatePreferredSize(component: JComponent, rowCount: Int) {
    (component as? JTree)?.visibleRowCount = rowCount
    component.revalidate()
  }

  companion object {
    val logger = Logger.getInstance(BeTreeOrTable::class.java)
  }
}
