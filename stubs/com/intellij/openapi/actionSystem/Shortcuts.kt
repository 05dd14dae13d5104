// Stand-in for the IDE platform's shortcuts and shortcut sets.
package com.intellij.openapi.actionSystem

import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

abstract class Shortcut

data class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?) : Shortcut()

interface ShortcutSet {
  val shortcuts: Array<Shortcut>
}

open class CustomShortcutSet(vararg shortcuts: Shortcut) : ShortcutSet {
  constructor(keyStroke: KeyStroke) : this(KeyboardShortcut(keyStroke, null))

  override val shortcuts: Array<Shortcut> = arrayOf(*shortcuts)
}

object CommonShortcuts {
  @JvmField val ENTER: ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
  @JvmField val ESCAPE: ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))

  /**
   * Always Ctrl+F here, whereas the platform's getFind reads the Find action's shortcuts from the
   * active keymap.
   */
  @JvmStatic
  fun getFind(): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK))

  @JvmStatic
  fun getMoveUp(): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0))

  @JvmStatic
  fun getMoveDown(): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0))

  @JvmStatic
  fun getMovePageUp(): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0))

  @JvmStatic
  fun getMovePageDown(): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0))
}
