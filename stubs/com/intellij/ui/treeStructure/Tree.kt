// Stand-in for the IDE platform's tree: a JTree with an empty text and a busy state.
package com.intellij.ui.treeStructure

import com.intellij.util.ui.StatusText
import javax.swing.JTree
import javax.swing.tree.TreeModel

open class Tree(model: TreeModel) : JTree(model) {
  val emptyText = StatusText()
  private var paintBusy = false

  fun setPaintBusy(busy: Boolean) {
    paintBusy = busy
    repaint()
  }

  fun isPaintBusy(): Boolean = paintBusy && shouldShowBusyIconIfNeeded()

  protected open fun shouldShowBusyIconIfNeeded(): Boolean = false
}
