package com.jetbrains.rd.ui.util

import java.awt.Color
import kotlin.math.abs

private fun Color.luminance(): Double = (0.299 * red + 0.587 * green + 0.114 * blue) / 255

// A foreground too close to this background is moved half way to white or black
fun Color.getContrastedForegroundIfNotThemed(foreground: Color, notThemed: Boolean): Color {
    if (!notThemed || abs(luminance() - foreground.luminance()) >= 0.25) return foreground
    val to = if (luminance() < 0.5) 255 else 0
    return Color((foreground.red + to) / 2, (foreground.green + to) / 2, (foreground.blue + to) / 2, foreground.alpha)
}
