// Stand-in for the IDE platform's filtering tree: its search model shows the nodes of a source tree that match a filter.
package com.intellij.ui

import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class FilteringTree {
  open class SearchTreeModel<N : DefaultMutableTreeNode, U : Any>(
    private val source: N,
    private val matches: (U) -> Boolean
  ) : DefaultTreeModel(DefaultMutableTreeNode(source.userObject)) {
    // The filtered copy of a node whose user object is [userObject]
    @Suppress("UNCHECKED_CAST")
    fun getNode(userObject: U?): N? =
      (root as DefaultMutableTreeNode).depthFirstEnumeration().toList().firstOrNull { (it as DefaultMutableTreeNode).userObject == userObject } as N?

    fun refilter() {
      val newRoot = DefaultMutableTreeNode(source.userObject)
      copyMatching(source, newRoot)
      setRoot(newRoot)
    }

    @Suppress("UNCHECKED_CAST")
    private fun copyMatching(from: DefaultMutableTreeNode, to: DefaultMutableTreeNode): Boolean {
      var any = false
      for (child in from.children().toList().map { it as DefaultMutableTreeNode }) {
        val copy = DefaultMutableTreeNode(child.userObject)
        if (copyMatching(child, copy) || matches(child.userObject as U)) {
          to.add(copy)
          any = true
        }
      }
      return any
    }
  }
}
