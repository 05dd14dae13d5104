// Stand-in for the IDE platform's toolbar button of a table decorator: a Swing component that performs an action.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ShortcutSet
import javax.swing.JComponent

abstract class AnActionButton : JComponent() {
  private val action = object : AnAction() {
    override fun actionPerformed(e: AnActionEvent) = this@AnActionButton.actionPerformed(e)
  }

  abstract fun actionPerformed(e: AnActionEvent)

  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?, parentDisposable: Disposable?) =
    action.registerCustomShortcutSet(shortcutSet, component, parentDisposable)
}
