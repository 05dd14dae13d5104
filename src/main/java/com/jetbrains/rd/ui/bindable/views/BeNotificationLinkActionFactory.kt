/*
 * Builds a clickable label for a notification link, shown with a hand cursor. A click fires the
 * link's action, runs the caller's callback and revalidates the given panel so layout changes
 * appear.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeNotification
import com.jetbrains.rd.util.reactive.fire
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel

object BeNotificationLinkActionFactory {
    fun create(link: BeLink, notification: BeNotification, panel: JComponent, onClick: () -> Unit): JComponent =
        JLabel(link.text).apply {
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    // Runs in a fixed order on each click: first the link's action, then the
                    // callback, then the revalidation.
                    link.action.fire()
                    onClick()
                    panel.revalidate()
                }
            })
        }
}
