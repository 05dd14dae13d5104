package com.jetbrains.rd.platform.colors

import com.intellij.ui.JBColor
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import java.awt.Color

class ColorHost {
  fun getColor(color: ThemeColorId): Color = when (color.colorId) {
    ColorId.Success -> JBColor(Color(0x5FB865), Color(0x499C54))
  }

  companion object {
    private val instance by lazy { ColorHost() }

    fun getInstance(): ColorHost = instance
  }
}
