// Stand-in for the IDE platform's scaled sizes and borders (scale taken from sun.java2d.uiScale, 1 by default).
package com.intellij.util.ui

import java.awt.Dimension
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import kotlin.math.roundToInt

object JBUI {
  private val scaleFactor: Float = System.getProperty("sun.java2d.uiScale")?.toFloatOrNull() ?: 1f

  @JvmStatic
  fun scale(i: Int): Int = (i * scaleFactor).roundToInt()

  @JvmStatic
  fun size(width: Int, height: Int): Dimension = Dimension(scale(width), scale(height))

  object Borders {
    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = EmptyBorder(scale(top), scale(left), scale(bottom), scale(right))
  }
}
