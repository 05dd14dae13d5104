// Stand-in for the IDE platform's popup factory: a list popup (a plain object holding the list) built by a chooser builder.
package com.intellij.openapi.ui.popup

import com.intellij.ui.popup.AbstractPopup
import java.awt.Dimension
import java.awt.event.InputEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList

open class JBPopupFactory {
  fun <T> createListPopupBuilder(list: JList<T>): PopupChooserBuilder<T> = PopupChooserBuilder(list)

  companion object {
    private val instance = JBPopupFactory()

    fun getInstance(): JBPopupFactory = instance
  }
}

class PopupChooserBuilder<T>(private val list: JList<T>) {
  private var itemChosen: Runnable? = null
  private var cancelCallback: () -> Boolean = { true }
  private val listeners = ArrayList<JBPopupListener>()
  private var minSize: Dimension? = null

  fun setItemChoosenCallback(callback: Runnable) = apply { itemChosen = callback }

  fun setCancelCallback(callback: () -> Boolean) = apply { cancelCallback = callback }

  fun addListener(listener: JBPopupListener) = apply { listeners.add(listener) }

  fun setMinSize(size: Dimension) = apply { minSize = size }

  fun createPopup(): JBPopup = ListPopup(list, itemChosen, cancelCallback, listeners.toList(), minSize)
}

// A click on the list chooses its selected item and closes the popup
private class ListPopup<T>(
  private val list: JList<T>,
  private val itemChosen: Runnable?,
  private val cancelCallback: () -> Boolean,
  private val listeners: List<JBPopupListener>,
  minSize: Dimension?
) : AbstractPopup(list) {
  /**
   * Only a mouse click chooses an item here, while the platform's list popup also chooses on
   * Enter.
   */
  private val clickListener = object : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
      if (!isVisible || list.selectedIndex < 0) return
      itemChosen?.run()
      close(e, true)
    }
  }

  init {
    // The minimum size is set on the list itself, not on a popup window.
    if (minSize != null) list.minimumSize = minSize
    list.addMouseListener(clickListener)
  }

  override fun cancel(e: InputEvent?) {
    if (cancelCallback()) close(e, false)
  }

  private fun close(e: InputEvent?, isOk: Boolean) {
    if (!isVisible) return
    super.cancel(e)
    list.removeMouseListener(clickListener)
    listeners.forEach { it.onClosed(LightweightWindowEvent(this, isOk)) }
  }
}
