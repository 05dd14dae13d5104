/*
 * Renders list, tree and table cells by feeding each cell's control into one shared BeGridRenderer
 * and returning that same component. Every callback resets it with the control, an RdCellSettings
 * built from the selection state and the highlight flag, an optional parent component and a column
 * alignment, then calls resetCounter. Because one instance serves all cells, each returned
 * component reflects only the latest reset.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.treeGridUserObject
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer

class RdCellRenderer(project: Project, backgroundIsVisible: Boolean = false, private val columnAlignments: List<BeAlignment>, private val highlight: Boolean = false) : DefaultTableCellRenderer(), TreeCellRenderer, ListCellRenderer<Any> {


  /**
   * Single renderer reused by all three callbacks, so each reset overwrites the previous cell's
   * state.
   */
  private val renderer = BeGridRenderer(project, backgroundIsVisible)

  override fun getListCellRendererComponent(
    list: JList<out Any>?,
    value: Any?,
    row: Int,
    isSelected: Boolean,
    hasFocus: Boolean
  ): Component {
    // first column of a grid line, else the value itself, else an empty label
    val control = when (val element = (value as? BeTreeGridLine)?.columnElements?.get(0)) {
                is BeControl -> element
                else -> { value as? BeControl ?: "".getBeLabel() }
              }

    // Lists pass no parent and always take the first column's alignment, so columnAlignments must
    // not be empty.
    renderer.reset(control, RdCellSettings(true, isSelected, true, false, highlight), null, columnAlignments[0])
    renderer.resetCounter()
    return renderer
  }

  fun isCellEditable(model: BeControl?): Boolean{
    return renderer.isCellEditable(model)
  }

  override fun getTreeCellRendererComponent(
    tree: JTree?,
    value: Any?,
    isSelected: Boolean,
    isExpanded: Boolean,
    isLeaf: Boolean,
    row: Int,
    hasFocus: Boolean
  ): Component {

    // Fails with ClassCastException if the tree model holds nodes of another type.
    val node = value as DefaultMutableTreeNode
    // The root gets a fresh empty panel instead of the shared renderer.
    if (node.isRoot) return JPanel()
    val userObject = treeGridUserObject(node)
    // The focus flag is true for a TreeTableTree; otherwise it is the tree's own focus, or
    // hasFocus when tree is null.
    renderer.reset(userObject.line.columnElements[0],
      RdCellSettings(true, isSelected, (tree is TreeTableTree) || tree?.hasFocus() ?: hasFocus, false, highlight),
      tree as? JComponent,
      columnAlignments[0]
    )
    renderer.resetCounter()
    return renderer
  }

  override fun getTableCellRendererComponent(
    table: JTable?,
    value: Any?,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component {
    // Only table cells pass row and column into the settings; columnAlignments needs an entry for
    // every column index rendered.
    renderer.reset(value as BeControl, RdCellSettings(true, isSelected, true, false, highlight, row, column), table, columnAlignments[column])
    renderer.resetCounter()
    return renderer
  }
}
