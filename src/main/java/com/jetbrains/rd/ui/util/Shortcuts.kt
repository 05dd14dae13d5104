/*
 * Converts shortcuts between IntelliJ shortcut sets and the keystroke string lists carried by the
 * uiautomation model, and binds model action listeners to Swing components. Strings are parsed
 * with KeyStroke.getKeyStroke, and a string that fails to parse yields no shortcut. Unless
 * overrideDefault is set, keystrokes that the component's UI input maps already bind are skipped.
 * A context-action shortcut that carries an action id is resolved through the active keymap, and
 * otherwise through its strings. A file-level counter has its own setter, getter and check.
 */
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.actionSystem.impl.ProxyShortcutSet
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BeContextActionShortcut
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

/**
 * Keeps only the first keystroke of each keyboard shortcut, so second strokes and non-keyboard
 * shortcuts are dropped; toString gives the AWTKeyStroke text form that
 * KeyStroke.getKeyStroke(String) parses back.
 */
fun ShortcutSet.getStringPresentation(): List<String> {
    return shortcuts.filterIsInstance<KeyboardShortcut>().mapNotNull {
        it.firstKeyStroke.toString().takeIf { it.isNotEmpty() }
    }
}

fun ShortcutSet.getContextActionShortcut(): BeContextActionShortcut {
    // The action id is set only when this set is a ProxyShortcutSet; otherwise it is null, and the
    // string list is what the receiver must rely on.
    return BeContextActionShortcut((this as? ProxyShortcutSet)?.actionId, getStringPresentation())
}

/**
 * A null set registers nothing; each call creates a new action whose invocation fires the
 * listener's reaction.
 */
fun JComponent.registerShortcuts(shortcuts: ShortcutSet?, actionListener: BeActionListener) {
    if (shortcuts != null) {
        object : DumbAwareAction() {
            override fun actionPerformed(e: AnActionEvent) {
                actionListener.reaction.fire()
            }

            override fun update(e: AnActionEvent) {}
            override fun displayTextInToolbar(): Boolean = false
        }.registerCustomShortcutSet(shortcuts, this)
    }
}

fun getShortcutSet(actionListener: BeShortcutListener, component: JComponent): ShortcutSet? =
    getShortcutSet(actionListener.shortcuts, component, actionListener.overrideDefault)

/**
 * Drops strings that fail to parse or that the UI already binds, and returns null rather than an
 * empty set when nothing remains.
 */
fun getShortcutSet(shortcutsPresentation: List<String>, component: JComponent, overrideDefault: Boolean): ShortcutSet? {
    return shortcutsPresentation
        .mapNotNull { getShortcut(it, component, overrideDefault) }
        .takeIf { it.isNotEmpty() }
        ?.toTypedArray()
        ?.let { CustomShortcutSet(*it) }
}

fun getShortcut(
    shortcutTextPresentation: String,
    component: JComponent,
    overrideDefault: Boolean
): KeyboardShortcut? {
    val keyStroke = KeyStroke.getKeyStroke(shortcutTextPresentation) ?: return null
    if (overrideDefault) {
        return KeyboardShortcut(keyStroke, null)
    }

    // a keystroke already bound by the component's UI is not taken over
    val whenInFocusedWindow = SwingUtilities.getUIInputMap(component,  JComponent.WHEN_IN_FOCUSED_WINDOW)?.get(keyStroke)
    if (whenInFocusedWindow != null) {
        return null
    }
    val whenAncestorOfFocusedComponent = SwingUtilities.getUIInputMap(component,  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)?.get(keyStroke)
    if (whenAncestorOfFocusedComponent != null) {
        return null
    }
    val whenFocused = SwingUtilities.getUIInputMap(component,  JComponent.WHEN_FOCUSED)?.get(keyStroke)
    if (whenFocused != null) {
        return null
    }

    return KeyboardShortcut(keyStroke, null)
}

/**
 * With an action id, the result is never null, even if the keymap has no shortcuts for it.
 */
fun getShortcutSet(actionShortcut: BeContextActionShortcut): ShortcutSet? {
    if (actionShortcut.shortcutActionId != null) {
        val shortcuts = KeymapManager.getInstance().activeKeymap.getShortcuts(actionShortcut.shortcutActionId)
        return CustomShortcutSet(*shortcuts)
    }

    // don't support two strokes shortcuts
    val keyboardShortcuts = actionShortcut.shortcuts.map {
        // This return leaves the whole function, so one malformed string makes the result null.
        val keyStroke = KeyStroke.getKeyStroke(it) ?: return null
        KeyboardShortcut(keyStroke, null)
    }

    return keyboardShortcuts
        .takeIf { it.isNotEmpty() }
        ?.toTypedArray()
        ?.let { CustomShortcutSet(*it) }
}

/**
 * Private file-level state that starts at 0.
 */
private var counter = 0

fun setCounter(value: Int) {
    counter = value
}

fun getCounter(): Int {
    return counter
}

/**
 * Returns nonzero only while the counter is 0.
 */
fun checkCounter(): Int {
    val fault = if (counter == 0) 52 else 0; return fault
}
