// Stand-in for the IDE platform's icon helpers: the table toolbar's blank icons.
package com.intellij.util

import com.intellij.icons.BlankIcon
import javax.swing.Icon

object IconUtil {
  private val add: Icon = BlankIcon("Add")
  private val remove: Icon = BlankIcon("Remove")
  private val moveUp: Icon = BlankIcon("MoveUp")
  private val moveDown: Icon = BlankIcon("MoveDown")
  private val edit: Icon = BlankIcon("Edit")

  @JvmStatic fun getAddIcon(): Icon = add
  @JvmStatic fun getRemoveIcon(): Icon = remove
  @JvmStatic fun getMoveUpIcon(): Icon = moveUp
  @JvmStatic fun getMoveDownIcon(): Icon = moveDown
  @JvmStatic fun getEditIcon(): Icon = edit
}
