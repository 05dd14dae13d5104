/*
 * Extension functions that style a BeControl by wrapping it in a BeStyleControl and setting one
 * modifier on that wrapper per call. Each function returns the wrapper, so callers must use the
 * returned control rather than the original. Chained calls reuse the same wrapper instead of
 * nesting new ones. Margin, opacity, cursor, colour, border and tooltip are single properties that
 * a later call overwrites, while min, max and fixed sizes accumulate in one list.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBackgroundColorModifier
import com.jetbrains.ide.model.uiautomation.BeBorderModifier
import com.jetbrains.ide.model.uiautomation.BeBoundsType
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeCursorModifier
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginModifier
import com.jetbrains.ide.model.uiautomation.BeOpacityModifier
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeShowBorders
import com.jetbrains.ide.model.uiautomation.BeSizeModifier
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTooltip
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.platform.colors.toModel
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import java.awt.Color

// Wraps the control into a style control unless it already is one.
private fun getOrCreateStyleControl(control: BeControl): BeStyleControl {
  // Returning an existing style control unchanged is what lets chained calls collect their
  // modifiers on one wrapper.
  if (control !is BeStyleControl) {
    return BeStyleControl(control).apply {
      // The four resets come after beInit, so a new wrapper starts with no background, sizes,
      // margin or opacity.
      beInit()
      backgroundColor.value = null
      sizes.clear()
      margin.value = null
      opacity.value = null
    }
  }
  return control
}

fun BeControl.withMargin(getMargin: BeMarginsBuilder.() -> BeMargin): BeControl {
  // The margin is built on a fresh builder before the wrapper is looked up, so the lambda cannot
  // see the control.
  val margin = BeMarginsBuilder().getMargin()
  return getOrCreateStyleControl(this).apply { this.margin.set(BeMarginModifier(margin)) }
}

fun BeControl.withOpacity(opacity: Float): BeControl {
  return getOrCreateStyleControl(this).apply { this.opacity.set(BeOpacityModifier(opacity)) }
}

fun BeControl.withCursor(cursor: BeCursor): BeControl {
  return getOrCreateStyleControl(this).apply { this.cursor.set(BeCursorModifier(cursor)) }
}

fun BeControl.withColor(color: Color): BeControl {
  // Three overloads all end in a BeBackgroundColorModifier: an AWT Color goes through toModel, a
  // ColorId is wrapped in ThemeColorId, and an AbstractColor is used as given.
  return getOrCreateStyleControl(this).apply { backgroundColor.set(BeBackgroundColorModifier(color.toModel())) }
}

fun BeControl.withColor(color: ColorId): BeControl {
  return getOrCreateStyleControl(this).apply { backgroundColor.set(BeBackgroundColorModifier(ThemeColorId(color))) }
}

fun BeControl.withColor(color: AbstractColor): BeControl {
  return getOrCreateStyleControl(this).apply { backgroundColor.set(BeBackgroundColorModifier(color)) }
}

fun BeControl.withBorder(borders: BeShowBorders): BeControl {
  return getOrCreateStyleControl(this).apply { border.set(BeBorderModifier(borders)) }
}

fun BeControl.withMinSize(width: Int = -1, height: Int = -1): BeControl {
  return getOrCreateStyleControl(this).apply {
    // Sizes are appended, not replaced, so calling withMinSize twice leaves two MIN_SIZE entries.
    // The -1 defaults go unchanged to getCustomSize.
    sizes.add(BeSizeModifier(BeBoundsType.MIN_SIZE, BeControlSizes.getCustomSize(width, height)))
  }
}

/**
 * Add help tooltip to control.
 * [title] for tooltip
 * [description] for tooltip
 * [position] position for tooltip rendering
 * [hideTimeout] time of tooltip hiding
 * [link] link for tooltip
 */
fun BeControl.withHelpTooltip(
  description: String?,
  title: String? = null,
  position: BePosition = BePosition.CURSOR,
  hideTimeout: Int = 150,
  link: BeLink? = null,
): BeControl {
  return getOrCreateStyleControl(this).apply {
    // BeTooltip takes title before description and link before position, which differs from this
    // function's parameter order.
    customTooltip.set(BeTooltip(title, description, link, position, hideTimeout))
  }
}

/**
 * Fix size of control, prefer using [withMaxSize] and [withMinSize] versions rather than fixed.
 */
fun BeControl.withFixedSize(width: Int = -1, height: Int = -1): BeControl {
  return getOrCreateStyleControl(this).apply {
    // Fixed sizes share the sizes list with min and max entries, so all three kinds can be present
    // at once.
    sizes.add(BeSizeModifier(BeBoundsType.FIXED_SIZE, BeControlSizes.getCustomSize(width, height)))
  }
}

/**
 * Apply max size for control, prefer two versions of withXXXSize [withMaxSize] and [withMinSize].
 */
fun BeControl.withMaxSize(width: Int = -1, height: Int = -1): BeControl {
  return getOrCreateStyleControl(this).apply {
    sizes.add(BeSizeModifier(BeBoundsType.MAX_SIZE, BeControlSizes.getCustomSize(width, height)))
  }
}
