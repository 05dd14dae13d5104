// Stand-in for the IDE platform's popup helpers: the popup that holds a component.
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.ui.popup.JBPopup
import java.awt.Component
import javax.swing.JComponent

object PopupUtil {
  fun getPopupContainerFor(component: Component?): JBPopup? {
    var current = component
    while (current != null) {
      ((current as? JComponent)?.getClientProperty(JBPopup::class.java) as? JBPopup)?.let { return it }
      current = current.parent
    }
    return null
  }
}
