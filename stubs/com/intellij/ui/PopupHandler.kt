// Stand-in for the IDE platform's popup handler: a mouse listener that opens a menu of an action group on the popup trigger.
package com.intellij.ui

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

abstract class PopupHandler : MouseAdapter() {
  abstract fun invokePopup(component: Component, x: Int, y: Int)

  override fun mousePressed(e: MouseEvent) {
    if (e.isPopupTrigger) invokePopup(e.component, e.x, e.y)
  }

  override fun mouseReleased(e: MouseEvent) {
    if (e.isPopupTrigger) invokePopup(e.component, e.x, e.y)
  }

  companion object {
    fun installPopupMenu(component: JComponent, group: ActionGroup, place: String): MouseListener {
      val handler = object : PopupHandler() {
        override fun invokePopup(component: Component, x: Int, y: Int) {
          val menu = JPopupMenu()
          // Each child becomes a plain item with its template text and no update() call, whereas
          // the platform's menu updates each presentation first and so can hide or disable
          // actions.
          for (action in group.getChildren(null)) {
            menu.add(JMenuItem(action.templatePresentation.text)).addActionListener { e ->
              val presentation = Presentation().apply { copyFrom(action.templatePresentation) }
              action.actionPerformed(AnActionEvent(null, DataManager.getInstance().getDataContext(component), place, presentation, ActionManager.getInstance(), e.modifiers))
            }
          }
          if (component.isShowing) menu.show(component, x, y)
        }
      }
      component.addMouseListener(handler)
      return handler
    }
  }
}
