// Stand-in for the IDE platform's tree table: a JTable whose rows are the visible rows of its tree.
package com.intellij.ui.treeStructure.treetable

import com.intellij.ui.treeStructure.Tree
import javax.swing.JTable
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.table.AbstractTableModel
import javax.swing.tree.TreeModel

open class TreeTable(treeModel: TreeModel) : JTable() {
  val tree = TreeTableTree(treeModel)

  init {
    val rows = object : AbstractTableModel() {
      override fun getRowCount() = tree.rowCount
      // There is always one column, whose value is the row's tree node; the platform's tree table
      // takes its columns from a tree table model.
      override fun getColumnCount() = 1
      override fun getValueAt(row: Int, column: Int): Any? = tree.getPathForRow(row)?.lastPathComponent
    }
    model = rows
    tree.addTreeExpansionListener(object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent) = rows.fireTableDataChanged()
      override fun treeCollapsed(event: TreeExpansionEvent) = rows.fireTableDataChanged()
    })
    treeModel.addTreeModelListener(object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) = rows.fireTableDataChanged()
      override fun treeNodesInserted(e: TreeModelEvent) = rows.fireTableDataChanged()
      override fun treeNodesRemoved(e: TreeModelEvent) = rows.fireTableDataChanged()
      override fun treeStructureChanged(e: TreeModelEvent) = rows.fireTableDataChanged()
    })
  }
}

class TreeTableTree(model: TreeModel) : Tree(model)
