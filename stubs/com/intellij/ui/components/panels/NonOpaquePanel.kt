// Stand-in for the IDE platform's transparent panel.
package com.intellij.ui.components.panels

import java.awt.LayoutManager
import javax.swing.JPanel

open class NonOpaquePanel(layout: LayoutManager) : JPanel(layout) {
  init {
    isOpaque = false
  }
}
