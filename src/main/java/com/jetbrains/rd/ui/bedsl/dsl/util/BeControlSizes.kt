/*
 * Wraps a width and a height in a custom control size model.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom

object BeControlSizes {
    fun getCustomSize(width: Int, height: Int): BeControlSize = BeControlSizeCustom(width, height)
}
