// Stand-in for the IDE platform's shortcut set that stands for an action's shortcuts in the active keymap.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.keymap.KeymapManager

class ProxyShortcutSet(val actionId: String) : ShortcutSet {
  override val shortcuts: Array<Shortcut> get() = KeymapManager.getInstance().activeKeymap.getShortcuts(actionId)
}
