// Stand-in for the IDE platform's popup: content shown over a window until cancelled or disposed.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.awt.event.InputEvent
import javax.swing.JComponent

interface JBPopup : Disposable {
  val content: JComponent
  val isDisposed: Boolean
  val isVisible: Boolean
  fun cancel()
  fun cancel(e: InputEvent?)
  fun pack(width: Boolean, height: Boolean)
  fun showCenteredInCurrentWindow(project: Project)
}
