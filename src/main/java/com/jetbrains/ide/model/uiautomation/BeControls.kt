/*
 * Base control model and simple text and grid controls. Each control's settings are reactive
 * properties with defaults: enabled, no tooltip and an empty id. Visibility is an optional
 * property that stays unset until assigned.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

abstract class BeControl : RdBindableBase() {
  val enabled: IProperty<Boolean> = Property(true)
  val visible: IOptProperty<ControlVisibility> = OptProperty()
  val tooltip: IProperty<String?> = Property(null)
  val controlId: IProperty<String> = Property("")
}

enum class ControlVisibility { Visible }

abstract class BeAbstractText : BeControl() {
  /**
   * Starts as rich text with no parts, which reads as empty text.
   */
  val text: IProperty<RichTextModel> = Property(RichTextModel(emptyList()))
  val icon: IProperty<IconModel?> = Property(null)
  /**
   * Starts at -1, outside any valid index.
   */
  val shortcutIndex: IProperty<Int> = Property(-1)
  val target: IProperty<String> = Property("")
}

class BeRichText(val multiline: Boolean) : BeAbstractText()

class BeGrid(
  val orientation: GridOrientation = GridOrientation.Horizontal,
  val intercellSpacing: BeMarginType = BeMarginType.DEFAULT
) : BeControl() {
  /**
   * Unset until elements are assigned; the whole list is replaced at once rather than edited item
   * by item.
   */
  val items: IOptProperty<List<BeGridElement>> = OptProperty()
}

enum class GridOrientation { Horizontal }

data class BeGridElement(val content: BeControl, val size: BeUnitSize)

data class BeUnitSize(val unit: BeSizingType, val value: Int) {
  /**
   * Only Fill uses value: BeUnitSize(Fill, 2) prints "[grow 2, fill]", while any Fit size prints
   * "[pref]" whatever its value.
   */
  override fun toString() = if (unit == BeSizingType.Fill) "[grow $value, fill]" else "[pref]"
}

enum class BeSizingType { Fill, Fit }
