/*
 * Colors are either explicit RGB, opaque by default with alpha 255, or a theme color id; icons are
 * referred to by id.
 */
package com.jetbrains.rd.ide.model

abstract class AbstractColor

data class RgbColor(val red: Int, val green: Int, val blue: Int, val alpha: Int = 255) : AbstractColor()

enum class ColorId { Success }

data class ThemeColorId(val colorId: ColorId) : AbstractColor()

data class IconModel(val id: String)
