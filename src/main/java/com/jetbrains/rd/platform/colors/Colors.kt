/*
 * Converts between protocol color models and AWT colors. RGB models map channel for channel, alpha
 * included. Theme color ids are resolved through the single ColorHost instance, and any other
 * color model throws IllegalArgumentException.
 */
package com.jetbrains.rd.platform.colors

import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.RgbColor
import com.jetbrains.rd.ide.model.ThemeColorId
import java.awt.Color

fun AbstractColor.toColor(): Color = when (this) {
  is RgbColor -> Color(red, green, blue, alpha)
  is ThemeColorId -> ColorHost.getInstance().getColor(this)
  else -> throw IllegalArgumentException("Unknown color model: $this")
}

fun Color.toModel(): RgbColor = RgbColor(red, green, blue, alpha)

class ColorHost private constructor() {
  fun getColor(id: ThemeColorId): Color = when (id.colorId) {
    // Success is the only id handled here, and it maps to a fixed opaque RGB color.
    ColorId.Success -> Color(0x5F, 0xB8, 0x65)
  }

  companion object {
    private val instance = ColorHost()

    fun getInstance(): ColorHost = instance
  }
}
