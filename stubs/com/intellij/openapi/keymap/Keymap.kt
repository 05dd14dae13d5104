// Stand-in for the IDE platform's keymaps: shortcuts by action id, and their text.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.KeyEvent

class Keymap {
  private val shortcuts = HashMap<String, MutableList<Shortcut>>()

  fun getShortcuts(actionId: String?): Array<Shortcut> = shortcuts[actionId].orEmpty().toTypedArray()

  fun addShortcut(actionId: String, shortcut: Shortcut) {
    shortcuts.getOrPut(actionId) { ArrayList() }.add(shortcut)
  }
}

class KeymapManager private constructor() {
  val activeKeymap = Keymap()

  companion object {
    private val instance = KeymapManager()

    @JvmStatic
    fun getInstance(): KeymapManager = instance
  }
}

object KeymapUtil {
  @JvmStatic
  fun getActiveKeymapShortcuts(actionId: String?): ShortcutSet = CustomShortcutSet(*KeymapManager.getInstance().activeKeymap.getShortcuts(actionId))

  @JvmStatic
  fun getShortcutsText(shortcuts: Array<Shortcut>): String =
    shortcuts.filterIsInstance<KeyboardShortcut>().joinToString(", ") {
      // Only the first keystroke is printed, while the platform's text also shows second strokes
      // and mouse shortcuts.
      val modifiers = KeyEvent.getModifiersExText(it.firstKeyStroke.modifiers)
      val key = KeyEvent.getKeyText(it.firstKeyStroke.keyCode)
      if (modifiers.isEmpty()) key else "$modifiers+$key"
    }
}
