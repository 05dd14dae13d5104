/*
 * Picks grid cell colors from the look-and-feel table keys and falls back to fixed colors when a
 * key is missing; only a cell that is both selected and focused gets the selection colors.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Color
import javax.swing.UIManager

object BeGridUI {
  fun getBackground(isSelected: Boolean, hasFocus: Boolean): Color = when {
    isSelected && hasFocus -> UIManager.getColor("Table.selectionBackground") ?: Color(0x2F65CA)
    // A selected cell without focus gets a fixed gray whatever the theme, while its text keeps the
    // normal foreground.
    isSelected -> Color.LIGHT_GRAY
    else -> UIManager.getColor("Table.background") ?: Color.WHITE
  }

  fun getForeground(isSelected: Boolean, hasFocus: Boolean): Color = when {
    isSelected && hasFocus -> UIManager.getColor("Table.selectionForeground") ?: Color.WHITE
    else -> UIManager.getColor("Table.foreground") ?: Color.BLACK
  }
}
