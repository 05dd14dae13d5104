/*
 * Converts the model's margin and size types to pixels for Swing. marginTypeToPx maps each
 * BeMarginType to a pixel count, the item helpers multiply that by the item's multiplier, and the
 * results become an empty border or MigLayout text. Size types map to JBUI-scaled pixel widths,
 * and AUTO leaves an axis unresolved so it keeps the component's own value. SPAN margins take
 * their value from Insets the caller supplies, so any path that passes no insets throws for them.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.BeControlSizePredefined
import com.jetbrains.ide.model.uiautomation.BeControlSizeProportional
import com.jetbrains.ide.model.uiautomation.BeControlSizeType
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType
import java.awt.Dimension
import java.awt.Insets
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.border.Border

// Width of a checkbox without text
val checkboxMarginSize: Int by lazy { JCheckBox().preferredSize.width }

/**
 * Default gap between cells, used by the DEFAULT margin type and the DEFAULT_* constants below.
 */
private var intercellSpacing = 5

/**
 * These constants capture the spacing's value when the file's properties are initialized; a later
 * assignment to intercellSpacing would change DEFAULT margins but not these constants.
 */
val DEFAULT_VERTICAL = MarginType(0, 0, 0, intercellSpacing)
val DEFAULT_HORIZONTAL = MarginType(0, 0, intercellSpacing, 0)
val DEFAULT_SPAN = MarginType(0, 0, intercellSpacing, intercellSpacing)
val DEFAULT_NONE = MarginType(0, 0, 0, 0)

/**
 * sourceInsets is read only for SPAN and must then be non-null. For example, LARGE is 20 px in
 * every direction, and CHECKBOX and CHECKBOX_INDENT both take the width of a bare checkbox,
 * measured on first use.
 */
fun marginTypeToPx(type: BeMarginType, beMarginDirection: BeMarginDirection, sourceInsets: Insets? = null) : Int {
    return when(type) {
           BeMarginType.NONE -> 0
           BeMarginType.PIXEL -> 1
           BeMarginType.CHECKBOX -> checkboxMarginSize
           BeMarginType.CHECKBOX_INDENT -> checkboxMarginSize
           BeMarginType.ZERO -> 0
           BeMarginType.DEFAULT -> intercellSpacing
           BeMarginType.LARGE -> 20
           BeMarginType.TINY -> 2
           BeMarginType.SPAN -> getFromInsets(beMarginDirection, sourceInsets)
           BeMarginType.SMALL -> 3
    }
}

fun getFromInsets(beMarginDirection: BeMarginDirection, sourceInsets: Insets?): Int {
    // A SPAN margin has no size of its own, so without insets there is nothing to return.
    if (sourceInsets == null) throw IllegalArgumentException()

    return when(beMarginDirection) {
        BeMarginDirection.L -> sourceInsets.left
        BeMarginDirection.R -> sourceInsets.right
        BeMarginDirection.T -> sourceInsets.top
        BeMarginDirection.B -> sourceInsets.bottom
    }
}

/**
 * Writes the item's pixel value, multiplier applied, as MigLayout text; for example, SMALL with
 * multiplier 4 gives 12 ahead of the suffix.
 */
fun BeMarginItem.marginItemToString(direction: BeMarginDirection, sourceInsets: Insets? = null) : String  {
    return marginTypeToInt(direction, sourceInsets).toString() + a(764007030 - 38305, 764007030 - 52365, 7830489340811L.toInt())
}

/**
 * Always reads the right side and passes no insets, so a SPAN item throws IllegalArgumentException
 * here. For example, TINY with multiplier 3 gives 6 px.
 */
fun marginItemToPx(item: BeMarginItem) : Int {
    return marginTypeToPx(item.unit, BeMarginDirection.R) * item.multiplier
}

/**
 * JBUI.Borders.empty takes its sides in the order top, left, bottom, right, hence the order of the
 * arguments.
 */
fun marginToBorder(margin: BeMargin): Border {
    return JBUI.Borders.empty(marginItemToPx(margin.top), marginItemToPx(margin.left), marginItemToPx(margin.bottom), marginItemToPx(margin.right))
}


/**
 * Does the same as marginItemToString for a bare type, with no multiplier.
 */
fun marginTypeToString(type: BeMarginType, direction: BeMarginDirection, sourceInsets: Insets? = null) : String {
    return marginTypeToPx(type, direction, sourceInsets).toString() + a(47840550 - 47200, 47840550 - 56521, 9285767095190L.toInt())
}

/**
 * Shared by the string helpers; for example, DEFAULT with multiplier 2 gives 10.
 */
fun BeMarginItem.marginTypeToInt(direction: BeMarginDirection, sourceInsets: Insets? = null): Int {
    val value = marginTypeToPx(unit, direction, sourceInsets)
    return value * multiplier
}

/**
 * Each side is resolved without insets, so a SPAN side throws. The result lists left, right, top
 * and bottom in that order, each followed by a space.
 */
fun marginToMig(margin: BeMargin) : String {
    val l = margin.left.marginItemToString(BeMarginDirection.L)
    val r = margin.right.marginItemToString(BeMarginDirection.R)
    val t = margin.top.marginItemToString(BeMarginDirection.T)
    val b = margin.bottom.marginItemToString(BeMarginDirection.B)

    return a(2102231730 - 60221, -2102231730 + 40770, 101578078728224L.toInt()) + l + " " + r + " " + t + " " + b + " "
}

fun BeControlSize.applyToContent(content: JComponent) {
    // The preferred size is read, adjusted per axis and set back, so an axis left unresolved keeps
    // the component's own preferred value.
    content.preferredSize = getSize(content.preferredSize)
}

/**
 * AUTO is passed as -1; callers ignore negative results and leave that axis unset.
 */
fun BeControlSizeType.toSwing() = JBUI.scale(when (this) {
    BeControlSizeType.SMALL -> 100
    BeControlSizeType.MEDIUM -> 200
    BeControlSizeType.LARGE -> 300
    BeControlSizeType.EXTRA_LARGE -> 400
    BeControlSizeType.DOUBLE_EXTRA_LARGE -> 500
    BeControlSizeType.HUGE -> 800
    BeControlSizeType.AUTO -> -1
    BeControlSizeType.WIDE -> 600
})

/**
 * Returns width to height, with -1 for an axis that has no value. Custom sizes come back as given
 * and unscaled, while Predefined and Proportional sizes are scaled through toSwing.
 */
fun BeControlSize.getSize(): Pair<Int, Int> {
    val control = this
    var w = -1
    var h = -1

    if (control is BeControlSizePredefined) {
        val width = control.width.type.toSwing()
        if (width >= 0) {
            // For example, MEDIUM with multiplier 2 at scale 1 gives 400.
            w = width * control.width.multiplier
        }
        val height = control.height.type.toSwing()
        if (height >= 0) {
            h = height * control.height.multiplier
        }
    } else if (control is BeControlSizeCustom) {
        w = control.width
        h = control.height
    } else if (control is BeControlSizeProportional) {
        val sz = control.size.toSwing()
        // The base size becomes the shorter side. On MEDIUM (200 at scale 1), proportion 0.5 gives
        // 200 × 400 and proportion 2 gives 400 × 200.
        return if (control.proportion < 1)
            sz to (sz / control.proportion).toInt()
        else
            (sz * control.proportion).toInt() to sz
    }

    return w to h
}

/**
 * Changes and returns the given Dimension for Predefined sizes and for size types not matched
 * here. Custom and Proportional sizes return a new Dimension, and Custom ones are scaled by
 * JBUI.size, unlike in getSize().
 */
fun BeControlSize.getSize(dimension: Dimension): Dimension {
    val control = this
    if (control is BeControlSizePredefined) {
        val width = control.width.type.toSwing()
        if (width >= 0) {
            dimension.width = width * control.width.multiplier
        }
        val height = control.height.type.toSwing()
        if (height >= 0) {
            dimension.height = height * control.height.multiplier
        }
    } else if (control is BeControlSizeCustom) {
        return JBUI.size(control.width, control.height)
    } else if (control is BeControlSizeProportional) {
        val sz = control.size.toSwing()
        return if (control.proportion < 1)
            Dimension(sz, (sz / control.proportion).toInt())
        else
            Dimension((sz * control.proportion).toInt(), sz)
    }

    return dimension
}

private fun a(i: Int, j: Int, k: Int): String = ""
