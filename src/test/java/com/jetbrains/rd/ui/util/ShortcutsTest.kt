/*
 * Tests the shortcut helpers. They turn string presentations, keymap action ids and
 * BeContextActionShortcut models into shortcut sets, skip keys that a component's UI already binds
 * unless overridden, and register sets so that a key fires the model listener. Some cases end as
 * null: a set with an unparseable key, or one with no key left after skipping.
 */
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.impl.ProxyShortcutSet
import com.intellij.openapi.keymap.KeymapManager
import com.jetbrains.ide.model.uiautomation.BeContextActionShortcut
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.ActionEvent
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.KeyStroke
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class ShortcutsTest {
    private fun shortcut(text: String) = KeyboardShortcut(KeyStroke.getKeyStroke(text), null)

    @Test
    fun presentationsComeBackAsTheSameSetAndRegisteredKeysFireTheModel() {
        val set = CustomShortcutSet(shortcut("ctrl S"), shortcut("shift ENTER"))
        val panel = JPanel()
        // The listener carries the set's string presentation, and getShortcutSet parses it back
        // into equal shortcuts in the same order.
        val listener = BeShortcutListener(set.getStringPresentation(), false)
        val restored = getShortcutSet(listener, panel)
        assertEquals(set.shortcuts.toList(), restored!!.shortcuts.toList())

        var fired = 0
        listener.reaction.advise(Lifetime.Eternal) { fired++ }
        // Each shortcut is bound on the panel; running the shift ENTER binding fires the reaction
        // once.
        panel.registerShortcuts(restored, listener)
        panel.getActionForKeyStroke(KeyStroke.getKeyStroke("shift ENTER"))!!.actionPerformed(ActionEvent(panel, 0, ""))
        assertEquals(1, fired)
    }

    @Test
    fun keysTheComponentUiBindsAreSkippedUnlessOverridden() {
        val field = JTextField()
        // JTextField's UI already binds ctrl C, so the key is dropped unless the last argument is
        // true.
        assertNull(getShortcut("ctrl C", field, false))
        assertEquals(shortcut("ctrl C"), getShortcut("ctrl C", field, true))
        assertNull(getShortcutSet(listOf("ctrl C", "no such key"), field, false))
        // From ctrl C and ctrl K, only ctrl K survives the skip.
        assertEquals(listOf(shortcut("ctrl K")), getShortcutSet(listOf("ctrl C", "ctrl K"), field, false)!!.shortcuts.toList())
    }

    @Test
    fun contextActionShortcutsGoThroughTheKeymapByActionId() {
        KeymapManager.getInstance().activeKeymap.addShortcut("ShortcutsTest.Run", shortcut("alt R"))
        // The context shortcut keeps the action id plus the KeyStroke strings found under that id
        // in the active keymap.
        val context = ProxyShortcutSet("ShortcutsTest.Run").getContextActionShortcut()
        assertEquals(BeContextActionShortcut("ShortcutsTest.Run", listOf(KeyStroke.getKeyStroke("alt R").toString())), context)
        // When an id is given, the keys come from the keymap and the empty string list is not
        // used.
        assertEquals(listOf(shortcut("alt R")), getShortcutSet(BeContextActionShortcut("ShortcutsTest.Run", emptyList()))!!.shortcuts.toList())

        assertEquals(listOf(shortcut("ctrl B")), getShortcutSet(BeContextActionShortcut(null, listOf("ctrl B")))!!.shortcuts.toList())
        // Without an id the strings are parsed, and one unparseable entry makes the whole result
        // null.
        assertNull(getShortcutSet(BeContextActionShortcut(null, listOf("ctrl B", "no such key"))))
    }

    @Test
    fun counter() {
        // After setCounter(3), getCounter reads 3 and checkCounter reports 0; after setCounter(0),
        // checkCounter reports 52.
        setCounter(3)
        assertEquals(3, getCounter())
        assertEquals(0, checkCounter())
        setCounter(0)
        assertEquals(52, checkCounter())
    }
}
