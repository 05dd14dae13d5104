/*
 * Builds BeMargin values for the four sides from a margin type and an amount per side. The
 * pixel-amount and type-only overloads both pass through the Pair overload, which wraps each side
 * in a BeMarginItem in left, top, right, bottom order. The preset margins are built once for each
 * builder instance, when it is constructed.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType

@Suppress("MemberVisibilityCanBePrivate", "unused")
class BeMarginsBuilder() {

    /**
     * Declared before the presets because property initializers run in order, and
     * checkBoxSizeMargin and checkBoxInTreeMargin read this during construction.
     */
    val emptyMargin = Pair(BeMarginType.NONE, 1)

    fun margin(
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0,
    ): BeMargin {
        // Every side becomes PIXEL even at zero, so calling margin() with no arguments gives a
        // result that isEmpty reports as not empty.
        return margin(
            Pair(BeMarginType.PIXEL, left),
            Pair(BeMarginType.PIXEL, top),
            Pair(BeMarginType.PIXEL, right),
            Pair(BeMarginType.PIXEL, bottom))
    }

    fun margin(
        left: Pair<BeMarginType, Int>,
        top: Pair<BeMarginType, Int> = emptyMargin,
        right: Pair<BeMarginType, Int> = emptyMargin,
        bottom: Pair<BeMarginType, Int> = emptyMargin,
    ): BeMargin {
        return BeMargin(
            BeMarginItem(left.first, left.second),
            BeMarginItem(top.first, top.second),
            BeMarginItem(right.first, right.second),
            BeMarginItem(bottom.first, bottom.second))
    }

    fun margin(
        left: BeMarginType = BeMarginType.NONE,
        top: BeMarginType = BeMarginType.NONE,
        right: BeMarginType = BeMarginType.NONE,
        bottom: BeMarginType = BeMarginType.NONE,
    ): BeMargin {
        // The amount is fixed at 1, so only the type sets each side.
        return margin(
            Pair(left, 1),
            Pair(top, 1),
            Pair(right, 1),
            Pair(bottom, 1)
        )
    }

    /**
     * True only when every side's unit is NONE, whatever its amount.
     */
    fun BeMargin.isEmpty(): Boolean {
        val commonMargin = listOf(bottom, left, right, top)
        return commonMargin.find { it.unit != BeMarginType.NONE } == null
    }

    fun allSidesMargin(marginType: BeMarginType): BeMargin {
        return margin(marginType, marginType, marginType, marginType)
    }

    val treeLineMargin: BeMargin = margin(Pair(BeMarginType.PIXEL, 1),
            Pair(BeMarginType.PIXEL, 1),
            Pair(BeMarginType.PIXEL, 1),
            Pair(BeMarginType.PIXEL, 1))

    val popupMargin: BeMargin = margin(Pair(BeMarginType.PIXEL, 5),
            Pair(BeMarginType.PIXEL, 5),
            Pair(BeMarginType.PIXEL, 5),
            Pair(BeMarginType.PIXEL, 5))

    val checkBoxSizeMargin: BeMargin = margin(Pair(BeMarginType.CHECKBOX, 1), emptyMargin, emptyMargin, emptyMargin)

    /**
     * Pads left and right by 2 pixels, while top and bottom stay NONE.
     */
    val checkBoxInTreeMargin: BeMargin = margin(Pair(BeMarginType.PIXEL, 2), emptyMargin, Pair(BeMarginType.PIXEL, 2), emptyMargin)
}
