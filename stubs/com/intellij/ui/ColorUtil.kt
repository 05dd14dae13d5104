// Stand-in for the IDE platform's colour helpers.
package com.intellij.ui

import java.awt.Color

object ColorUtil {
  @JvmStatic
  fun toHtmlColor(color: Color): String = "#%02x%02x%02x".format(color.red, color.green, color.blue)
}
