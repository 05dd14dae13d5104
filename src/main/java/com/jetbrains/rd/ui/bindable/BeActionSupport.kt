/*
 * Keeps one registry per project, stored in the project's user data. It maps ids to action groups
 * and actions to shortcuts in plain hash maps.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

// The backend's action groups by id and the shortcuts of their actions, per project
class BeActionSupport(val project: Project) {
  private val groups = HashMap<String, ActionGroup>()
  private val shortcuts = HashMap<AnAction, Shortcut>()

  fun registerBackendActionGroup(id: String, group: ActionGroup) {
    // Registering an id again replaces its group, and registerShortcut likewise replaces an
    // action's earlier shortcut.
    groups[id] = group
  }

  fun registerShortcut(action: AnAction, shortcut: Shortcut) {
    shortcuts[action] = shortcut
  }

  fun getBackendActionGroup(id: String): ActionGroup? = groups[id]

  /**
   * Like getBackendActionGroup, this is only a lookup, and an unknown id gives null.
   */
  fun createBackendActionGroup(id: String): ActionGroup? = groups[id]

  fun getShortcut(action: AnAction): Shortcut? = shortcuts[action]

  companion object {
    private val KEY = Key.create<BeActionSupport>("BeActionSupport")

    /**
     * The first call for a project creates and stores the instance; later calls return that same
     * instance.
     */
    fun getInstance(project: Project): BeActionSupport =
      project.getUserData(KEY) ?: BeActionSupport(project).also { project.putUserData(KEY, it) }
  }
}
