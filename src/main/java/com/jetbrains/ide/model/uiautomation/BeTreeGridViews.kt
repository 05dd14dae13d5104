/*
 * Tree grid line models and a few simple controls. Lines nest by holding child lines in an
 * observable list. Each line fixes its column controls at construction, while expansion and
 * selection stay reactive and start false.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class BeTreeGridLine(val columnElements: List<BeControl>) : BeControl() {
  val isExpanded: IProperty<Boolean> = Property(false)
  val isSelected: IProperty<Boolean> = Property(false)
  val children = ViewableList<BeTreeGridLine>()
}

abstract class AbstractProgress

class IndefiniteProgress : AbstractProgress() {
  val inProgress: IProperty<Boolean> = Property(false)
}

enum class ChildOffsetSize { NONE, SMALL }

data class BeControlConstant(val enclosingControlId: String?, val selectedIds: List<String?>)

enum class BeAlignment { Left, Stretch }

class BeCheckbox(val description: BeAbstractText) : BeControl() {
  /**
   * Nullable and starting false, so a third state beyond checked and unchecked can be stored.
   */
  val property: IProperty<Boolean?> = Property(false)
}

class BeToggleButton(content: BeAbstractText) : BeAbstractButton(content) {
  val isChecked: IProperty<Boolean> = Property(false)
}
