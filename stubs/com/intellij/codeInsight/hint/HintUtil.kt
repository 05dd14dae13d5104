// Stand-in for the IDE platform's hint helpers: the hint label and the information background.
package com.intellij.codeInsight.hint

import com.intellij.ui.JBColor
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JPanel

object HintUtil {
  private val INFORMATION_COLOR = JBColor(Color(0xF7F7F7), Color(0x4B4D4D))

  fun getInformationColor(): Color = INFORMATION_COLOR

  open class HintLabel : JPanel(BorderLayout())
}
