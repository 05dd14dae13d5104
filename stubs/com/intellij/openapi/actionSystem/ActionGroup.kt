// Stand-in for the IDE platform's action group: an action that holds child actions.
package com.intellij.openapi.actionSystem

abstract class ActionGroup : AnAction() {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}
