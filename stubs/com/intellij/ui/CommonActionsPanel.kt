// Stand-in for the IDE platform's table toolbar: the shortcut of each of its buttons.
package com.intellij.ui

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

object CommonActionsPanel {
  enum class Buttons(val keyCode: Int, val modifiers: Int) {
    ADD(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK),
    REMOVE(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK),
    UP(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK),
    DOWN(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK),
    EDIT(KeyEvent.VK_ENTER, 0)
  }

  @JvmStatic
  fun getCommonShortcut(button: Buttons): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(button.keyCode, button.modifiers))
}
