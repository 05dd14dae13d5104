/*
 * Style wrapper models: BeStyleControl wraps one control and layers optional visual modifiers over
 * it. Each single-valued modifier is a nullable property that starts null. Size modifiers collect
 * in a list, so several bounds, such as a minimum and a maximum, can apply at once. Sizes come in
 * three shapes: predefined width and height steps with multipliers, a custom integer width and
 * height, or one predefined step scaled by a proportion.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class BeStyleControl(val content: BeControl) : BeControl() {
  val backgroundColor: IProperty<BeBackgroundColorModifier?> = Property(null)
  val margin: IProperty<BeMarginModifier?> = Property(null)
  val opacity: IProperty<BeOpacityModifier?> = Property(null)
  val cursor: IProperty<BeCursorModifier?> = Property(null)
  val border: IProperty<BeBorderModifier?> = Property(null)
  val customTooltip: IProperty<BeTooltip?> = Property(null)
  /**
   * Each entry pairs a bound kind with a size; the list is observable, so entries can be added or
   * removed after binding.
   */
  val sizes = ViewableList<BeSizeModifier>()
}

data class BeBackgroundColorModifier(val color: AbstractColor)

data class BeMarginModifier(val margin: BeMargin)

data class BeOpacityModifier(val opacity: Float)

data class BeCursorModifier(val cursor: BeCursor)

data class BeBorderModifier(val borders: BeShowBorders)

data class BeSizeModifier(val type: BeBoundsType, val size: BeControlSize)

enum class BeBoundsType { MIN_SIZE, FIXED_SIZE, MAX_SIZE }

enum class BeCursor

class BeShowBorders

enum class BePosition { CURSOR, TOP, BOTTOM, LEFT, RIGHT }

/**
 * position picks a cursor-relative or side placement; title, description and link may each be
 * null.
 */
data class BeTooltip(val title: String?, val description: String?, val link: BeLink?, val position: BePosition, val hideTimeout: Int)

data class BeMargin(val left: BeMarginItem, val top: BeMarginItem, val right: BeMarginItem, val bottom: BeMarginItem)

/**
 * Each side is a margin kind with a multiplier, so the four sides can mix kinds.
 */
data class BeMarginItem(val unit: BeMarginType, val multiplier: Int)

enum class BeMarginType { NONE, PIXEL, CHECKBOX, CHECKBOX_INDENT, ZERO, DEFAULT, LARGE, TINY, SPAN, SMALL }

abstract class BeControlSize

data class BeControlSizePredefined(val width: BeControlSizeItem, val height: BeControlSizeItem) : BeControlSize()

data class BeControlSizeItem(val type: BeControlSizeType, val multiplier: Int)

data class BeControlSizeCustom(val width: Int, val height: Int) : BeControlSize()

data class BeControlSizeProportional(val size: BeControlSizeType, val proportion: Float) : BeControlSize()

enum class BeControlSizeType { SMALL, MEDIUM, LARGE, EXTRA_LARGE, DOUBLE_EXTRA_LARGE, HUGE, AUTO, WIDE }
