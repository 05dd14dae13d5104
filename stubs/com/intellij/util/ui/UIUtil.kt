// Stand-in for the IDE platform's Swing helpers.
package com.intellij.util.ui

import java.awt.Dialog
import javax.swing.JRootPane
import javax.swing.SwingUtilities

object UIUtil {
  @JvmStatic
  fun isDialogRootPane(rootPane: JRootPane?): Boolean = rootPane != null && SwingUtilities.getWindowAncestor(rootPane) is Dialog
}
