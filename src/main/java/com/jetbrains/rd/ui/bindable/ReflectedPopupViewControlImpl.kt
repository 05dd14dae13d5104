/*
 * Builds an IntelliJ popup around a view taken from the remote popup model and keeps the popup in
 * step with that model for the given lifetime. loadAndShowPopup calls loadPopup, which wraps the
 * view in a JLayer, blocks a set of navigation shortcuts on it, binds Escape, and creates the
 * AbstractPopup that the later listeners and the Escape action share through myPopup. A CLOSE
 * result cancels the popup, resize and loaded signals repack it, and lifetime termination disposes
 * it. Four action ids for keymap lookups come from a companion table of encoded strings that
 * decode unpacks and caches per slot.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.ui.popup.AbstractPopup
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ui.util.getShortcutSet
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JLayer
import javax.swing.KeyStroke
import javax.swing.plaf.LayerUI

class ReflectedPopupViewControlImpl(
    val lifetime: Lifetime,
    private val model: BeAbstractPopup,
    private val project: Project
) : PopupViewControl {

    /**
     * Listener and keystroke pairs that afterShow registers on the layer with focus-ancestor scope
     * each time the popup is shown.
     */
    private val myKeyboardActions = mutableListOf<Pair<ActionListener, KeyStroke>>()
    /**
     * Assigned in loadPopup. The Escape action and the result listener read it, so neither may run
     * before loadPopup has set it, or the lateinit access throws.
     */
    private lateinit var myPopup: AbstractPopup

    private fun loadPopup(): JBPopup {
        val view = model.content.getView(lifetime, project)
        // The plain LayerUI paints the view unchanged. The layer is the component that receives
        // the shortcut-blocking and Escape bindings, so they act while focus is anywhere inside
        // the view.
        val layer = JLayer<JComponent>(view, LayerUI<JComponent>())
        suppressKeyEvents(layer)
        addCloseAction(layer)

        myPopup = object : AbstractPopup(layer) {
            override fun afterShow() {
                super.afterShow()
                myKeyboardActions.forEach { layer.registerKeyboardAction(it.first, it.second, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) }
            }
        }

        // Only CLOSE cancels here. The isDisposed check keeps a popup that is already torn down
        // from being cancelled a second time.
        model.result.advise(lifetime) { dialogResult ->
            if (dialogResult != DialogResult.CLOSE) {
                return@advise
            }
            myPopup.run {
                if (!isDisposed) {
                    cancel(null)
                }
            }
        }
        // Tying disposal to the lifetime releases the popup even when the model never reports
        // CLOSE.
        lifetime.onTermination { Disposer.dispose(myPopup) }

        return myPopup
    }

    private fun suppressKeyEvents(content: JLayer<JComponent>) {
        // seed of the string cipher for this method
        val seed = 131351393519680L.toInt()
        // Eight shortcut sets: four come from the active keymap, looked up by decoded action id,
        // and four are the common up, down, page-up and page-down sets.
        val shortcuts = arrayOf(
            KeymapUtil.getActiveKeymapShortcuts(decode(1591320870 - 11911, -1591320870 - -15263, seed)),
            KeymapUtil.getActiveKeymapShortcuts(decode(1591320870 - 11914, 1591320870 - 25218, seed)),
            CommonShortcuts.getMoveUp(),
            CommonShortcuts.getMoveDown(),
            CommonShortcuts.getMovePageUp(),
            CommonShortcuts.getMovePageDown(),
            KeymapUtil.getActiveKeymapShortcuts(decode(1591320870 - 11913, 1591320870 - 31370, seed)),
            KeymapUtil.getActiveKeymapShortcuts(decode(1591320870 - 11916, 1591320870 - 38029, seed))
        )

        val shortcutPresentation = shortcuts.flatMap { it.getStringPresentation() }

        // If no shortcut set can be built from these presentations, nothing is blocked and the
        // method returns early.
        val shortcutSet = getShortcutSet(shortcutPresentation, content, true) ?: return
        // A do-nothing action bound to these shortcuts consumes their key events
        object : DumbAwareAction() {
            override fun actionPerformed(e: AnActionEvent) {
            }
        }.registerCustomShortcutSet(shortcutSet, content)
    }

    private fun addCloseAction(content: JComponent) {
        val keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
        content.registerPopupKeyboardAction(keyStroke, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) {
                // The result is set to CANCEL before cancelling, so the result listener returns
                // early instead of cancelling a second time.
                model.result.set(DialogResult.CANCEL)
                myPopup.cancel(null)
            }
        })
    }

    private fun JComponent.registerPopupKeyboardAction(keyStroke: KeyStroke, action: AbstractAction) {
        registerKeyboardAction(action, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    }

    /**
     * The resize and loaded listeners are attached only to a live popup. pack(true, false) refits
     * the width alone.
     */
    override fun loadAndShowPopup() {
        loadPopup().apply {
            if (!isDisposed) {
                model.resize.advise(lifetime) {
                    content.revalidate()
                    pack(true, false)
                }
                model.loaded.advise(lifetime) {
                    pack(true, false)

                    // repaint content after update
                    content.revalidate()
                    content.repaint()
                }
                showCenteredInCurrentWindow(project)
            }
        }
    }

    private companion object {
        /**
         * Per-position keys for init. Character j of a chunk is XORed with the pool key XOR
         * CHUNK_KEYS[j % 7].
         */
        private val CHUNK_KEYS = intArrayOf(90, 69, 88, 76, 33, 55, 93)

        private val SHIFT_TABLE = intArrayOf(
            96, 58, 155, 147, 194, 111, 127, 171, 1, 154, 139, 142, 76, 66, 86, 215,
            236, 16, 214, 192, 223, 63, 255, 233, 169, 93, 52, 200, 109, 88, 118, 209,
            18, 246, 247, 19, 181, 22, 90, 85, 94, 238, 242, 158, 51, 70, 14, 245,
            148, 27, 98, 248, 251, 36, 119, 165, 87, 153, 37, 145, 224, 89, 176, 116,
            25, 191, 168, 134, 135, 33, 43, 108, 21, 166, 179, 220, 163, 172, 34, 125,
            143, 120, 221, 95, 102, 97, 80, 178, 185, 100, 64, 114, 241, 74, 92, 101,
            7, 189, 72, 157, 23, 196, 50, 20, 115, 46, 201, 123, 57, 227, 243, 10,
            65, 199, 212, 106, 222, 69, 104, 129, 195, 122, 103, 140, 234, 35, 99, 231,
            177, 226, 136, 197, 9, 107, 138, 77, 40, 160, 162, 124, 44, 240, 187, 149,
            216, 31, 137, 17, 6, 117, 133, 42, 213, 249, 229, 252, 144, 105, 235, 47,
            211, 48, 73, 60, 82, 56, 55, 71, 164, 159, 38, 29, 205, 75, 62, 113,
            203, 186, 228, 5, 39, 15, 161, 59, 141, 250, 68, 230, 180, 188, 254, 130,
            208, 146, 183, 131, 151, 170, 150, 210, 24, 218, 2, 78, 225, 67, 198, 219,
            110, 91, 54, 28, 4, 217, 207, 79, 8, 13, 121, 239, 132, 61, 184, 174,
            84, 253, 237, 193, 202, 26, 152, 182, 30, 190, 12, 232, 206, 32, 173, 41,
            83, 0, 128, 175, 53, 244, 49, 11, 81, 3, 45, 112, 167, 204, 126, 156
        )

        /**
         * Both arrays are indexed by the same slot. encodedStrings is filled once by init, and
         * decodedStrings is filled lazily by decode.
         */
        private val encodedStrings = arrayOfNulls<String>(11)
        private val decodedStrings = arrayOfNulls<String>(11)

        init {
            // Two pools, each a run of chunks: the first chunk is 7 chars, every later one is prefixed by its length
            var count = 0
            // Example: with pool key 122, position 0 uses 122 xor 90 = 32. Each decoded chunk
            // fills the next free slot in encodedStrings.
            for ((pool, key) in listOf("" to 122, "" to 83)) {
                if (pool.isEmpty()) continue
                var chunkLength = 7
                var start = 0
                while (true) {
                    val chars = pool.substring(start, start + chunkLength).toCharArray()
                    for (j in chars.indices) {
                        chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
                    }
                    encodedStrings[count++] = String(chars).intern()
                    start += chunkLength
                    if (start >= pool.length) {
                        break
                    }
                    // The length character is read raw, not XORed, and is skipped before the next
                    // chunk starts.
                    chunkLength = pool[start].code
                    start++
                }
            }
        }

        private fun decode(index: Int, key: Int, seed: Int): String {
            // Only the low 16 bits of index XOR seed XOR the constant form the slot. The result
            // must fall in 0..10, or the array access throws.
            val slot = (index xor seed xor 0xffffbade.toInt()) and 0xffff
            decodedStrings[slot]?.let { return it }
            // A slot with no encoded entry yields an empty string, and that result is not cached.
            val chars = (encodedStrings[slot] ?: return "").toCharArray()
            // The low byte of the first encoded character picks a shift from the table, and that
            // shift is subtracted from both starting keys.
            val shift = SHIFT_TABLE[chars[0].code and 0xff]
            val mixed = key xor seed
            // The result wraps into the range 0..255. For example, a low byte of 10 with a shift
            // of 20 gives -10, which becomes 246.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate rolling keys. After each character, its key is
            // rotated right by 3 within 8 bits and XORed with the decoded character, so each
            // output depends on the earlier outputs at the same parity.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            // The decoded string is interned and cached, so later calls for the same slot return
            // it without repeating the work.
            val decoded = String(chars).intern()
            decodedStrings[slot] = decoded
            return decoded
        }
    }
}
