// Stand-in for the IDE platform's scaled sizes and borders (scale taken from sun.java2d.uiScale, 1 by default).
package com.intellij.util.ui

import java.awt.Color
import java.awt.Dimension
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import javax.swing.border.MatteBorder
import kotlin.math.roundToInt

object JBUI {
  private val scaleFactor: Float = System.getProperty("sun.java2d.uiScale")?.toFloatOrNull() ?: 1f

  @JvmStatic
  fun scale(i: Int): Int = (i * scaleFactor).roundToInt()

  @JvmStatic
  fun size(width: Int, height: Int): Dimension = Dimension(scale(width), scale(height))

  object Borders {
    @JvmStatic
    fun empty(): Border = empty(0, 0, 0, 0)

    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = EmptyBorder(scale(top), scale(left), scale(bottom), scale(right))

    @JvmStatic
    fun empty(vertical: Int, horizontal: Int): Border = empty(vertical, horizontal, vertical, horizontal)

    @JvmStatic
    fun customLine(color: Color, thickness: Int): Border = MatteBorder(scale(thickness), scale(thickness), scale(thickness), scale(thickness), color)
  }

  object CurrentTheme {
    object Notification {
      /**
       * These colours are fixed here, but the platform reads them from the current theme, so they
       * change with a dark theme.
       */
      @JvmField
      val BACKGROUND: Color = Color(0xF7F7F7)
    }

    object Tooltip {
      @JvmStatic
      fun borderColor(): Color = Color(0xADADAD)
    }
  }
}
