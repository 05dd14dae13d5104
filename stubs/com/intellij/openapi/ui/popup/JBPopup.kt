// Stand-in for the IDE platform's popup: a plain object holding its content and a shown/disposed state.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import javax.swing.JComponent

interface JBPopup {
  val content: JComponent
  val isVisible: Boolean
  val isDisposed: Boolean
  fun show(point: RelativePoint)
  fun cancel()
}
