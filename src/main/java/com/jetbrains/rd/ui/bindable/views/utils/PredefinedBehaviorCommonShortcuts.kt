/*
 * Shortcut sets for the bare Down and Up arrow keys, pressed with no modifier.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

object PredefinedBehaviorCommonShortcuts {
    val DOWN: ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0))
    val UP: ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0))
}
