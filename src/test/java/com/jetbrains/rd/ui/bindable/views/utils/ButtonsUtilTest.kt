/*
 * Tests the button helpers that link BeButton models to Swing and to IDE actions. The helpers
 * derive an icon, tooltip and shortcut from a predefined behavior or from content, pass mouse
 * events into the model, and bind custom shortcuts for a lifetime. They also keep actions and
 * their presentations in step with the button's enabled state, text and mnemonic index. Counting
 * records both performing and updating so each path can be observed.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.util.IconUtil
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BePredefinedBehaviorButton
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.MouseEvent
import javax.swing.AbstractAction
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JRootPane
import javax.swing.KeyStroke
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class ButtonsUtilTest {
    private val project = Project("buttons")

    /**
     * update writes a fixed description, so calling the update helper shows up on the template
     * presentation.
     */
    private class Counting : AnAction() {
        var performed = 0
        override fun actionPerformed(e: AnActionEvent) { performed++ }
        override fun update(e: AnActionEvent) { e.presentation.description = "updated" }
    }

    @Test
    fun predefinedBehaviourGivesIconShortcutAndTooltip() {
        val add = BePredefinedBehaviorButton("Add".getBeLabel(), BeCommonBehavior.TABLE_ADD)
        // The TABLE_ADD behavior alone yields the add icon, with no icon set in the content.
        assertSame(IconUtil.getAddIcon(), add.tryGetPredefinedIcon(project))
        add.tooltip.value = "add a row"
        assertEquals("add a row", add.tryGetTooltip())
        add.content.tooltip.value = "content tip"
        // Once set, the content's tooltip is preferred over the button's own tooltip.
        assertEquals("content tip", add.tryGetTooltip())
        assertSame(CommonShortcuts.ESCAPE, BeCommonBehavior.DIALOG_CANCEL_BUTTON.getCustomShortCut())
        assertTrue(BeCommonBehavior.OPEN_FILE_DIALOG.getCustomTooltip()!!.contains("Enter"))

        val plain = BeButton("Reset".getBeLabel())
        // A plain button has no icon until its content names one; the id "General.Reset" then
        // resolves to AllIcons.General.Reset.
        assertNull(plain.tryGetPredefinedIcon(project))
        plain.content.icon.value = IconModel("General.Reset")
        assertSame(AllIcons.General.Reset, plain.tryGetPredefinedIcon(project))
        assertNull(plain.tryGetTooltip())
    }

    @Test
    fun mouseReachesTheModel() {
        val model = BeButton("Go".getBeLabel())
        var clicks = 0
        model.action.click.advise(Lifetime.Eternal) { clicks++ }
        val button = JButton()
        // Mouse events on the JButton reach the model: entering sets isMouseOver, one click fires
        // click once, and exiting clears isMouseOver.
        model.addMouseListener(button)
        fun send(id: Int) = button.dispatchEvent(MouseEvent(button, id, 0L, 0, 1, 1, 1, false))
        send(MouseEvent.MOUSE_ENTERED)
        assertTrue(model.isMouseOver.value)
        send(MouseEvent.MOUSE_CLICKED)
        send(MouseEvent.MOUSE_EXITED)
        assertFalse(model.isMouseOver.value)
        assertEquals(1, clicks)
    }

    @Test
    fun customShortcutsAreBoundForTheLifetime() {
        val accept = BePredefinedBehaviorButton("OK".getBeLabel(), BeCommonBehavior.DIALOG_ACCEPT_BUTTON)
        val enter = KeyStroke.getKeyStroke("ENTER")
        val lifetime = Lifetime.Eternal.createNested()
        val action = Counting()
        val container = JPanel()
        // DIALOG_ACCEPT_BUTTON binds ENTER on the container for the lifetime; ending the lifetime
        // removes the binding.
        accept.tryAddCustomShortCut(action, null, container, lifetime)
        container.getActionForKeyStroke(enter)!!.actionPerformed(ActionEvent(container, 0, ""))
        assertEquals(1, action.performed)
        lifetime.terminate()
        assertNull(container.getActionForKeyStroke(enter))

        val component = ActionButton(Counting(), Presentation(), "", Dimension())
        // Passing an ActionButton with a root pane makes ENTER run the button's own action
        // instead.
        accept.tryAddCustomShortCut(component, JRootPane(), container, Lifetime.Eternal)
        container.getActionForKeyStroke(enter)!!.actionPerformed(ActionEvent(container, 0, ""))
        assertEquals(1, (component.action as Counting).performed)
        // After the map is cleared, a button without a predefined behavior binds nothing for
        // ENTER.
        container.actionMap.clear()
        BeButton("x".getBeLabel()).tryAddCustomShortCut(action, null, container, Lifetime.Eternal)
        assertNull(container.getActionForKeyStroke(enter))
    }

    @Test
    fun actionsFollowTheButton() {
        val button = BeButton("Save".getBeLabel())
        var updates = 0
        // The callback also runs once at setup, so the count is reset before the two model changes
        // that each trigger it.
        button.prepareActionWithUpdate(Lifetime.Eternal) { updates++ }
        updates = 0
        button.enabled.value = false
        button.content.text.value = "Store".getBeLabel().text.value
        assertEquals(2, updates)

        val swingAction = object : AbstractAction() { override fun actionPerformed(e: ActionEvent?) {} }
        // The Swing action's enabled flag follows the model, starting at the false set above.
        button.prepareActionWithUpdate(Lifetime.Eternal, swingAction)
        assertFalse(swingAction.isEnabled)
        button.enabled.value = true
        assertTrue(swingAction.isEnabled)

        button.content.shortcutIndex.value = 1
        val event = AnActionEvent(null, DataContext { null }, "", Presentation(), ActionManager.getInstance(), 0)
        // The event's presentation takes the content text and uses shortcutIndex 1 as the
        // displayed mnemonic index.
        button.updateActionEvent(event, project)
        assertEquals("Store", event.presentation.text)
        assertEquals(1, event.presentation.displayedMnemonicIndex)

        val action = Counting()
        update(action)
        assertEquals("updated", action.templatePresentation.description)
    }
}
