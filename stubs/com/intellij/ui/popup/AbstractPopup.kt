// Stand-in for the IDE platform's popup implementation: holds its content, caption, ok handler and where it was shown, and a shown, cancelled or disposed state.
package com.intellij.ui.popup

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import java.awt.event.InputEvent
import javax.swing.JComponent

open class AbstractPopup(final override val content: JComponent) : JBPopup {
  private var okHandler: Runnable? = null

  var caption: String? = null
    private set
  var size: Dimension? = null
    private set
  var location: RelativePoint? = null
    private set
  final override var isDisposed = false
    private set
  final override var isVisible = false
    private set

  init {
    content.putClientProperty(JBPopup::class.java, this)
  }

  fun setCaption(caption: String?) {
    this.caption = caption
  }

  fun setOkHandler(okHandler: Runnable?) {
    this.okHandler = okHandler
  }

  /**
   * Neither show method opens a window: both only set the state and record the size or location,
   * unlike the platform's popup, which displays its content.
   */
  override fun showCenteredInCurrentWindow(project: Project) {
    if (isDisposed || isVisible) return
    isVisible = true
    pack(true, true)
    afterShow()
  }

  override fun show(point: RelativePoint) {
    if (isDisposed || isVisible) return
    isVisible = true
    location = point
    afterShow()
  }

  protected open fun afterShow() {}

  override fun pack(width: Boolean, height: Boolean) {
    val preferred = content.preferredSize
    val current = size ?: preferred
    size = Dimension(if (width) preferred.width else current.width, if (height) preferred.height else current.height)
  }

  fun closeOk(e: InputEvent?) {
    okHandler?.run()
    cancel(e)
  }

  override fun cancel() = cancel(null)

  override fun cancel(e: InputEvent?) {
    isVisible = false
  }

  override fun dispose() {
    cancel()
    isDisposed = true
  }
}
