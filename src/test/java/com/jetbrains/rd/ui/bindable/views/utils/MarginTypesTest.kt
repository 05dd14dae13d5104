/*
 * Tests the conversion of model margins and sizes into pixels, Swing borders, MiG constraints and
 * preferred sizes. Each margin item multiplies its count by a per-type pixel amount, except SPAN,
 * which reads from supplied insets. Each size item resolves to a width or height, where AUTO keeps
 * the current value or gives -1.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.BeControlSizeItem
import com.jetbrains.ide.model.uiautomation.BeControlSizePredefined
import com.jetbrains.ide.model.uiautomation.BeControlSizeProportional
import com.jetbrains.ide.model.uiautomation.BeControlSizeType
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType
import java.awt.Dimension
import java.awt.Insets
import javax.swing.JPanel
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class MarginTypesTest {
    @Test
    fun marginsBecomePixels() {
        val margin = BeMargin(BeMarginItem(BeMarginType.PIXEL, 3), BeMarginItem(BeMarginType.DEFAULT, 2),
            BeMarginItem(BeMarginType.LARGE, 1), BeMarginItem(BeMarginType.TINY, 1))
        // Per unit, PIXEL is 1, DEFAULT 5, LARGE 20 and TINY 2. So the items give 3, 10, 20 and 2,
        // which land as left 3, top 10, right 20 and bottom 2.
        assertEquals(Insets(10, 3, 2, 20), marginToBorder(margin).getBorderInsets(JPanel()))
        assertEquals(listOf(0, 1, 0, 5, 20, 2, 3), listOf(BeMarginType.NONE, BeMarginType.PIXEL, BeMarginType.ZERO,
            BeMarginType.DEFAULT, BeMarginType.LARGE, BeMarginType.TINY, BeMarginType.SMALL).map { marginTypeToPx(it, BeMarginDirection.L) })

        val insets = Insets(1, 2, 3, 4)
        // In enum order, SPAN reads 2, 4, 1 and 3 from Insets(1, 2, 3, 4), that is its left,
        // right, top and bottom.
        assertEquals(listOf(2, 4, 1, 3), BeMarginDirection.values().map { marginTypeToPx(BeMarginType.SPAN, it, insets) })
        // The right inset of 4 times a count of 2 gives 8.
        assertEquals(8, BeMarginItem(BeMarginType.SPAN, 2).marginTypeToInt(BeMarginDirection.R, insets))
        // SPAN without insets has nothing to read and throws.
        assertFailsWith<IllegalArgumentException> { marginTypeToPx(BeMarginType.SPAN, BeMarginDirection.L) }
        assertTrue(marginToMig(margin).contains("3 20 10 2 "))
        assertEquals(MarginType(0, 0, 5, 5), DEFAULT_SPAN)
    }

    @Test
    fun sizes() {
        val predefined = BeControlSizePredefined(BeControlSizeItem(BeControlSizeType.MEDIUM, 2), BeControlSizeItem(BeControlSizeType.AUTO, 1))
        // MEDIUM with a count of 2 gives width 400, and AUTO gives -1 when no current size is
        // passed.
        assertEquals(400 to -1, predefined.getSize())
        // With a current size, AUTO keeps its height of 33 while the width becomes 400.
        assertEquals(Dimension(400, 33), predefined.getSize(Dimension(7, 33)))
        assertEquals(12 to 34, BeControlSizeCustom(12, 34).getSize())
        assertEquals(Dimension(12, 34), BeControlSizeCustom(12, 34).getSize(Dimension()))
        // In both proportional cases the height is the width divided by the ratio: 200 / 2 = 100
        // and 100 / 0.5 = 200.
        assertEquals(200 to 100, BeControlSizeProportional(BeControlSizeType.SMALL, 2f).getSize())
        assertEquals(Dimension(100, 200), BeControlSizeProportional(BeControlSizeType.SMALL, 0.5f).getSize(Dimension()))

        val panel = JPanel().apply { preferredSize = Dimension(5, 6) }
        // LARGE sets the width to 300, while AUTO keeps the panel's preferred height of 6.
        BeControlSizePredefined(BeControlSizeItem(BeControlSizeType.LARGE, 1), BeControlSizeItem(BeControlSizeType.AUTO, 1)).applyToContent(panel)
        assertEquals(Dimension(300, 6), panel.preferredSize)
    }
}
