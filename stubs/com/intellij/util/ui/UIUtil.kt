// Stand-in for the IDE platform's Swing helpers.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Dialog
import javax.swing.JComponent
import javax.swing.JRootPane
import javax.swing.SwingUtilities
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun isDialogRootPane(rootPane: JRootPane?): Boolean = rootPane != null && SwingUtilities.getWindowAncestor(rootPane) is Dialog

  @JvmStatic
  fun <T> findComponentOfType(parent: JComponent?, cls: Class<T>): T? = findComponentsOfType(parent, cls).firstOrNull()

  // The component itself and all its descendants of the class, depth first
  @JvmStatic
  fun <T> findComponentsOfType(parent: JComponent?, cls: Class<T>): List<T> {
    parent ?: return emptyList()
    val found = ArrayList<T>()
    if (cls.isInstance(parent)) found.add(cls.cast(parent))
    parent.components.forEach { if (it is JComponent) found.addAll(findComponentsOfType(it, cls)) }
    return found
  }

  /**
   * The colour is fixed here, but the platform's error colour follows the current theme.
   */
  @JvmStatic
  fun getErrorForeground(): Color = Color(0xC7222D)

  @JvmStatic
  fun getLabelForeground(): Color = UIManager.getColor("Label.foreground") ?: Color.BLACK
}
