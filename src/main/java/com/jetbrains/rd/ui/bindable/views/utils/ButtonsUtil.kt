/*
 * Extension helpers that connect Be* button models to IntelliJ actions and Swing components. A
 * button's predefined behavior maps to an icon, a shortcut set and possibly a tooltip, and these
 * are either registered on actions or copied into presentations. prepareActionWithUpdate
 * subscribes to the button's reactive properties, so each change reruns an update callback or
 * refreshes a Swing Action. Some keys and messages come from decryptString, which decodes an entry
 * of a packed table the first time it is asked for and caches it. A mouse listener mirrors hover
 * state into isMouseOver and fires the button's click signal.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.text.TextWithMnemonic
import com.intellij.ui.AnActionButton
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.UIBundle
import com.intellij.util.IconUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BePredefinedBehaviorButton
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JRootPane
import javax.swing.KeyStroke

/**
 * Registers the predefined behavior's shortcut on an ActionButton's action or on an
 * AnActionButton. The registration is tied to a disposable nested in lifetime, so it ends when the
 * lifetime ends. Component types other than these two are ignored, and buttons without a
 * predefined behavior or without a shortcut register nothing.
 */
fun BeButton.tryAddCustomShortCut(
    component: JComponent,
    rootPane: JRootPane,
    container: JComponent,
    lifetime: Lifetime
) {
    val preconfiguredButton = this as? BePredefinedBehaviorButton ?: return
    val nestedDisposable = lifetime.createNestedDisposable()
    val customShortCutSet = preconfiguredButton.predefinedBehavior.getCustomShortCut() ?: return
    // For TABLE_ADD inside a dialog, the shortcut is bound to the root pane so it covers the whole
    // dialog; every other case binds it to container only.
    val comp = if (preconfiguredButton.predefinedBehavior == BeCommonBehavior.TABLE_ADD && UIUtil.isDialogRootPane(rootPane)) {
        rootPane
    } else {
        container
    }
    when (component) {
        is ActionButton -> {
            component.action.registerCustomShortcutSet(customShortCutSet, comp, nestedDisposable)
        }
        is AnActionButton -> {
            component.registerCustomShortcutSet(customShortCutSet, comp, nestedDisposable)
        }
    }
}

/**
 * Works on a bare, possibly null AnAction. A null rootPane falls back to container, and a null
 * action registers nothing. Here the nested disposable is only created once a shortcut actually
 * exists.
 */
fun BeButton.tryAddCustomShortCut(
    action: AnAction?,
    rootPane: JRootPane?,
    container: JComponent,
    lifetime: Lifetime
) {
    val preconfiguredButton = this as? BePredefinedBehaviorButton ?: return
    val customShortCutSet = preconfiguredButton.predefinedBehavior.getCustomShortCut() ?: return
    val comp = if (rootPane != null && preconfiguredButton.predefinedBehavior == BeCommonBehavior.TABLE_ADD && UIUtil.isDialogRootPane(rootPane)) {
        rootPane
    } else {
        container
    }
    action?.registerCustomShortcutSet(customShortCutSet, comp, lifetime.createNestedDisposable())
}

/**
 * Behaviors without an entry return null, which lets tryGetPredefinedIcon fall back to the content
 * icon.
 */
fun BeCommonBehavior.getCustomIcon(): Icon? {
    return when (this) {
        BeCommonBehavior.TABLE_ADD -> IconUtil.getAddIcon()
        BeCommonBehavior.TABLE_DELETE -> IconUtil.getRemoveIcon()
        BeCommonBehavior.TABLE_MOVE_UP -> IconUtil.getMoveUpIcon()
        BeCommonBehavior.TABLE_MOVE_DOWN -> IconUtil.getMoveDownIcon()
        BeCommonBehavior.TABLE_EDIT -> IconUtil.getEditIcon()
        BeCommonBehavior.OPEN_FILE_DIALOG -> AllIcons.General.OpenDisk
        BeCommonBehavior.RESET_VALUE -> AllIcons.General.Reset
        BeCommonBehavior.GEAR -> AllIcons.General.GearPlain
        BeCommonBehavior.SEARCH -> AllIcons.Actions.Search
        BeCommonBehavior.INFO -> AllIcons.General.Information
        else -> null
    }
}

/**
 * Table buttons reuse CommonActionsPanel's shortcuts, dialog accept and cancel use Enter and
 * Escape, OPEN_FILE_DIALOG uses Shift+Enter, and UP/DOWN come from
 * PredefinedBehaviorCommonShortcuts. A null result makes both tryAddCustomShortCut variants return
 * without registering anything.
 */
fun BeCommonBehavior.getCustomShortCut(): ShortcutSet? {
    return when (this) {
        BeCommonBehavior.TABLE_ADD -> CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD)
        BeCommonBehavior.TABLE_DELETE -> CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.REMOVE)
        BeCommonBehavior.TABLE_MOVE_UP -> CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.UP)
        BeCommonBehavior.TABLE_MOVE_DOWN -> CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.DOWN)
        BeCommonBehavior.TABLE_EDIT -> CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.EDIT)
        BeCommonBehavior.DIALOG_ACCEPT_BUTTON -> CommonShortcuts.ENTER
        BeCommonBehavior.DIALOG_CANCEL_BUTTON -> CommonShortcuts.ESCAPE
        BeCommonBehavior.OPEN_FILE_DIALOG -> CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK))
        BeCommonBehavior.DOWN -> PredefinedBehaviorCommonShortcuts.DOWN
        BeCommonBehavior.UP -> PredefinedBehaviorCommonShortcuts.UP
        BeCommonBehavior.SEARCH -> CommonShortcuts.getFind()
        else -> null
    }
}

/**
 * Only OPEN_FILE_DIALOG gets a tooltip: a bundle message followed by the shortcut text. Other
 * behaviors return null even when they have a shortcut, so tryGetTooltip keeps the button's own
 * tooltip for them.
 */
fun BeCommonBehavior.getCustomTooltip(): String? {
    val syntheticSettingsShortCutSet = getCustomShortCut()

    // With no shortcut the suffix is empty, and the message stands alone.
    val syntheticSettingsShortcuts = if (syntheticSettingsShortCutSet == null) {
        ""
    } else {
        decryptString(1797990416, 1797982928, 70009764911146L.toInt()) +
            KeymapUtil.getShortcutsText(syntheticSettingsShortCutSet.shortcuts) + ""
    }

    val tooltip = when (this) {
        BeCommonBehavior.OPEN_FILE_DIALOG -> UIBundle.message(decryptString(1797990423, -1797985411, 70009764911146L.toInt())) + syntheticSettingsShortcuts
        else -> null
    }

    return tooltip
}

/**
 * Each change to the icon, the outer tooltip, the text, the content tooltip or the enabled flag
 * calls update for as long as lifetime lives.
 */
fun BeAbstractButton.prepareActionWithUpdate(lifetime: Lifetime, update: () -> Unit) {
    content.icon.advise(lifetime) {
        update()
    }
    tooltip.advise(lifetime) {
        update()
    }
    content.onTextChanged(lifetime) { _, _ ->
        update()
    }
    content.tooltip.advise(lifetime) {
        update()
    }
    enabled.advise(lifetime) {
        update()
    }
}

/**
 * Only the icon, text and enabled changes are watched here; tooltip changes do not refresh the
 * Swing Action.
 */
fun BeAbstractButton.prepareActionWithUpdate(lifetime: Lifetime, action: Action) {
    content.icon.advise(lifetime) {
        update(action)
    }
    content.onTextChanged(lifetime) { _, _ ->
        update(action)
    }
    enabled.advise(lifetime) {
        update(action)
    }
}

/**
 * The behavior icon takes precedence. The content icon is used when the button has no predefined
 * behavior or the behavior maps to no icon; it is computed first even when it ends up unused.
 */
fun BeAbstractButton.tryGetPredefinedIcon(project: Project): Icon? {
    val customIcon = content.getIdeaIcon(project)
    return if (this is BePredefinedBehaviorButton) {
        predefinedBehavior.getCustomIcon()
    } else {
        null
    } ?: customIcon
}

fun BeAbstractButton.tryGetTooltip(): String? {
    // The content tooltip wins over the button's tooltip, and empty strings count as absent, so an
    // empty content tooltip falls through to the outer one.
    val ownTooltip = content.tooltip.value?.takeIf { it.isNotEmpty() } ?: tooltip.value?.takeIf { it.isNotEmpty() }
    if (this !is BePredefinedBehaviorButton) {
        return ownTooltip
    }

    // For predefined behaviors, a behavior tooltip (only OPEN_FILE_DIALOG has one) overrides both
    // of the button's own tooltips.
    return predefinedBehavior.getCustomTooltip() ?: ownTooltip
}

/**
 * Refreshes the presentation from the model: the icon, the description text, the mnemonic and the
 * enabled state.
 */
fun BeAbstractButton.updateActionEvent(e: AnActionEvent, project: Project) {
    e.presentation.icon = tryGetPredefinedIcon(project)
    e.presentation.apply {
        description = getButtonActionText()
        setTextWithMnemonic {
            // description was assigned just above, so the mnemonic text is the getButtonActionText
            // result. For example, with text "Add" and shortcutIndex 0 the 'A' becomes the
            // mnemonic, while a negative index leaves the plain text.
            val mnemonic = TextWithMnemonic.fromPlainText(description)
            val shortcutIndex = this@updateActionEvent.content.shortcutIndex.value
            // setMnemonicAt returns a new instance rather than modifying this one
            if (shortcutIndex >= 0) mnemonic.setMnemonicAt(shortcutIndex) else mnemonic
        }
    }
    e.presentation.isEnabled = enabled.value
}

/**
 * Runs action.update once against its template presentation. The event uses a data context taken
 * from a new, detached JLabel, a place string from decryptString, no input event and modifiers 0.
 */
fun update(action: AnAction) {
    val actionManager = ActionManager.getInstance()
    val dataManager = DataManager.getInstance()
    val myTemplatePresentation: Presentation = action.templatePresentation
    action.update(AnActionEvent(null, dataManager.getDataContext(JLabel()), decryptString(2016465783, 2016459082, 29757549896540L.toInt()), myTemplatePresentation, actionManager, 0))
}

/**
 * Copies the enabled flag and the label text into the Swing Action; the text is stored under a key
 * produced by decryptString.
 */
fun BeAbstractButton.update(action: Action) {
    action.isEnabled = enabled.value
    action.putValue(decryptString(-1796257747, -1796256877, 68112090101760L.toInt()), content.getLabelText())
}

/**
 * The fallback order is simple text, then the button tooltip, then the content tooltip. Empty
 * strings are skipped at the first two stages, and the result is never null.
 */
fun BeAbstractButton.getButtonActionText(): String {
    return content.getSimpleText().takeIf { it.isNotEmpty() }
           ?: tooltip.value?.takeIf { it.isNotEmpty() }
           ?: content.tooltip.value.orEmpty()
}

/**
 * Hover state flows into isMouseOver, and a press does nothing by itself.
 */
fun BeButton.addMouseListener(button: JComponent) {
    button.addMouseListener(object : MouseAdapter() {
        override fun mouseEntered(e: MouseEvent?) {
            this@addMouseListener.isMouseOver.set(true)
        }

        override fun mouseExited(e: MouseEvent?) {
            this@addMouseListener.isMouseOver.set(false)
        }

        override fun mousePressed(e: MouseEvent?) {
        }

        override fun mouseClicked(e: MouseEvent?) {
            // Swing reports mouseClicked only after a press and release with no movement in
            // between, so a drag does not fire click.
            this@addMouseListener.action.click.fire()
        }
    })
}

// Per-position XOR mask applied to every chunk of the packed string data
private val STRING_CHUNK_MASK = intArrayOf(72, 53, 41, 47, 75, 40, 120)

// Byte substitution table selecting the starting masks from the first encoded char
private val STRING_SUBSTITUTION = intArrayOf(
    101, 155, 209, 58, 231, 24, 186, 127, 98, 172,
    221, 67, 151, 233, 6, 60, 110, 229, 146, 72,
    244, 136, 96, 131, 197, 2, 75, 37, 190, 97,
    165, 194, 14, 68, 126, 77, 21, 51, 91, 53,
    41, 113, 250, 61, 83, 168, 251, 208, 123, 39,
    100, 3, 82, 163, 40, 94, 153, 15, 195, 141,
    213, 207, 156, 174, 145, 86, 56, 11, 85, 49,
    120, 144, 191, 27, 166, 13, 38, 134, 107, 203,
    230, 162, 255, 177, 124, 214, 74, 50, 159, 129,
    25, 224, 118, 28, 64, 187, 65, 138, 33, 57,
    234, 192, 73, 119, 169, 43, 225, 52, 232, 20,
    133, 173, 29, 130, 9, 139, 202, 210, 48, 175,
    31, 176, 240, 147, 35, 117, 236, 246, 59, 18,
    140, 137, 42, 205, 114, 220, 71, 227, 198, 36,
    66, 106, 193, 95, 183, 93, 199, 54, 79, 237,
    188, 253, 16, 219, 109, 63, 158, 89, 217, 46,
    76, 200, 78, 104, 135, 7, 201, 84, 218, 228,
    226, 81, 167, 17, 99, 70, 222, 87, 254, 143,
    238, 121, 128, 92, 243, 19, 112, 206, 161, 223,
    248, 216, 32, 204, 125, 171, 180, 247, 10, 196,
    148, 184, 55, 150, 4, 164, 182, 160, 45, 1,
    34, 241, 142, 69, 179, 30, 115, 189, 170, 8,
    152, 154, 111, 185, 235, 12, 149, 132, 211, 249,
    212, 62, 0, 239, 23, 242, 245, 102, 215, 122,
    252, 80, 108, 116, 44, 103, 26, 47, 105, 88,
    157, 5, 181, 22, 178, 90
)

/**
 * Filled once when the file's top-level properties are initialized; decodedStrings caches decoded
 * results at the same indices.
 */
private val encodedStrings: Array<String?> = loadEncodedStrings()

private val decodedStrings = arrayOfNulls<String>(32)

/**
 * Fills the table from two packed sources, and the second source starts at the index where the
 * first one stopped.
 */
private fun loadEncodedStrings(): Array<String?> {
    val result = arrayOfNulls<String>(32)
    val count = unpackChunks("", 26, 52, result, 0)
    unpackChunks("", 22, 56, result, count)
    return result
}

// Splits length-prefixed chunks out of the packed data and unmasks each of them
private fun unpackChunks(packed: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
    var count = start
    if (packed.isEmpty()) return count
    var chunkLength = firstLength
    var offset = 0
    while (true) {
        val chars = packed.substring(offset, offset + chunkLength).toCharArray()
        for (j in chars.indices) {
            // j restarts at zero for each chunk, so the 7-position mask cycle restarts with every
            // string.
            chars[j] = (chars[j].code xor (seed xor STRING_CHUNK_MASK[j % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        offset += chunkLength
        if (offset >= packed.length) {
            return count
        }
        chunkLength = packed[offset].code
        offset++
    }
}

// Decodes an encoded string constant and caches the result
private fun decryptString(id: Int, key: Int, methodKey: Int): String {
    // The index is the low 16 bits of id, methodKey and a constant XORed together; it must fall
    // below 32, the size of both tables.
    val index = (id xor methodKey xor 0x3031) and 0xffff
    decodedStrings[index]?.let { return it }
    val chars = encodedStrings[index]?.toCharArray() ?: return ""
    // The first encoded char picks a shift from the substitution table. The two starting masks are
    // the low byte and the second byte of key XOR methodKey, each minus that shift and wrapped
    // back into 0..255.
    val shift = STRING_SUBSTITUTION[chars[0].code and 0xff]
    val mixedKey = key xor methodKey
    var evenMask = (mixedKey and 0xff) - shift
    if (evenMask < 0) {
        evenMask += 256
    }
    var oddMask = ((mixedKey and 0xffff) ushr 8) - shift
    if (oddMask < 0) {
        oddMask += 256
    }
    // Even and odd positions keep separate running masks. After each char is decoded, its mask is
    // rotated right by 3 within 8 bits and XORed with the decoded char, so every output depends on
    // the earlier chars of the same parity.
    for (j in chars.indices) {
        if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenMask).toChar()
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[j].code) and 0xff
        } else {
            chars[j] = (chars[j].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[j].code) and 0xff
        }
    }
    // The decoded string is interned and stored so that later calls with the same index skip
    // decoding.
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
}
