// Stand-in for the IDE platform's theme-aware colour: the light variant, with the dark one kept beside it.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, val darkVariant: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField
    val PanelBackground: Color = JBColor(Color(0xF2F2F2), Color(0x3C3F41))

    private val BORDER = JBColor(Color(0xD1D1D1), Color(0x323232))

    fun border(): Color = BORDER
  }
}
