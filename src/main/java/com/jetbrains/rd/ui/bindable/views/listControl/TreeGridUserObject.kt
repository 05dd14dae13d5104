/*
 * Pairs a tree-grid line with a lifetime definition and reads that pair back from a tree node's
 * user object.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.tree.DefaultMutableTreeNode

class TreeGridUserObject(val lifetimeDef: LifetimeDefinition, val line: BeTreeGridLine) {
  fun toLog(): String = line.controlId.value + " " + line.propsToLog()
}

/**
 * Throws if the node's user object is null or of another type.
 */
fun treeGridUserObject(node: DefaultMutableTreeNode): TreeGridUserObject =
  node.userObject as TreeGridUserObject
