/*
 * Builds the Swing panel for a notification view model: a grid holding a left panel (presentation
 * view plus a center area), the toolbar view and, for closable notifications, a close icon. The
 * notification type picks the text colour, the background and, when a border is wanted, the border
 * colour. Links are attached under a nested lifetime and removed when it ends. Layout constraints
 * and the tooltip key come from decrypt, which unpacks strings in the companion's init and caches
 * each one on first use.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.icons.AllIcons.Actions
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.ui.JBColor
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeNotification
import com.jetbrains.ide.model.uiautomation.BeNotificationClose
import com.jetbrains.ide.model.uiautomation.BeNotificationType
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.platform.colors.ColorHost
import com.jetbrains.rd.ui.RdUiBundle
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.bindTo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.viewNotNull
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingConstants

class NotificationViewControl(val project: Project) : ViewBinder<BeNotification> {
    override fun bind(viewModel: BeNotification, lifetime: Lifetime): JComponent {
        // This flag sets the grid width, decides whether a close label exists, and gates whether a
        // link action hides the panel.
        val canBeClosed = viewModel.closeAction == BeNotificationClose.CLOSE
        // The width is 3 for a closable notification and 2 otherwise, which matches the fixed
        // children added below: left panel, toolbar and, if present, the close label.
        val contentPanel = BeComponents.getNewGridInstance() { it.width = if (canBeClosed) 3 else 2 }
        val left = NonOpaquePanel(BorderLayout())
        left.border = JBUI.Borders.empty(6, 10)
        val view = viewModel.presentation.getView(lifetime, project)
        // SUCCESS darkens the theme success colour. DEFAULT keeps whatever foreground the
        // presentation view already has.
        view.foreground = when (viewModel.type) {
            BeNotificationType.SUCCESS -> ColorHost.getInstance()
                .getColor(ThemeColorId(ColorId.Success))
                .darker()
            BeNotificationType.WARNING -> MessageType.WARNING.titleForeground
            BeNotificationType.ERROR -> UIUtil.getErrorForeground()
            BeNotificationType.INFO -> MessageType.INFO.titleForeground
            BeNotificationType.DEFAULT -> view.foreground
            BeNotificationType.IDE_BACKGROUND -> UIUtil.getLabelForeground()
        }
        val buttonsToolbar = viewModel.toolbar.getView(lifetime, project)
        val center = NonOpaquePanel(BorderLayout())

        val close = if (canBeClosed) {
            JLabel(null, Actions.Close, SwingConstants.RIGHT).also {
                it.border = JBUI.Borders.empty(0, 2)
                // Pressing the icon only hides the content panel. Nothing in this binder makes it
                // visible again.
                it.addMouseListener(object : MouseAdapter() {
                    override fun mousePressed(e: MouseEvent) {
                        contentPanel.isVisible = false
                    }
                })
                it.toolTipText = RdUiBundle.message(decrypt(914143961, -914153889, KEY))
            }
        } else {
            null
        }

        // Both constraint strings come from decrypt, each call picking its own cache slot.
        left.add(view, decrypt(914143960, 914145785, KEY))
        left.add(center, decrypt(914143963, 914156991, KEY))

        // The grid places children in the order they are added, so the left panel comes first,
        // then the toolbar, then the optional close label.
        contentPanel.add(left)

        contentPanel.add(buttonsToolbar)
        close?.let { contentPanel.add(it) }

        // The background mapping is separate from the text colour mapping, so SUCCESS text is
        // drawn on the INFO popup background.
        contentPanel.background = when (viewModel.type) {
            BeNotificationType.SUCCESS -> MessageType.INFO.popupBackground
            BeNotificationType.WARNING -> MessageType.WARNING.popupBackground
            BeNotificationType.ERROR -> MessageType.ERROR.popupBackground
            BeNotificationType.INFO -> HintUtil.getInformationColor()
            BeNotificationType.DEFAULT -> JBUI.CurrentTheme.Notification.BACKGROUND
            BeNotificationType.IDE_BACKGROUND -> JBColor.PanelBackground
        }

        // With a border, a 1-pixel line in the type's colour is drawn. Without one, only a
        // 10-pixel left inset is used (top, left, bottom, right = 0, 10, 0, 0).
        if (viewModel.hasBorder) {
            contentPanel.border = JBUI.Borders.customLine(
                when (viewModel.type) {
                    BeNotificationType.SUCCESS -> ColorHost.getInstance()
                        .getColor(ThemeColorId(ColorId.Success))
                        .darker()
                    BeNotificationType.WARNING -> MessageType.WARNING.borderColor
                    BeNotificationType.ERROR -> MessageType.ERROR.borderColor
                    BeNotificationType.INFO -> MessageType.INFO.borderColor
                    BeNotificationType.DEFAULT -> JBUI.CurrentTheme.Tooltip.borderColor()
                    BeNotificationType.IDE_BACKGROUND -> JBColor.border()
                }, 1
            )
        }
        else contentPanel.border = JBUI.Borders.empty(0, 10, 0, 0)

        // The block runs for each non-null links value. Its lifetime ends when the value changes
        // or the outer lifetime ends, and that triggers the removals registered below.
        viewModel.links.viewNotNull(lifetime) { linksLifetime, links ->
            links.forEach { link ->
                val linkLabel = BeNotificationLinkActionFactory.create(link, viewModel, contentPanel) {
                    if (canBeClosed)
                        contentPanel.isVisible = false
                }
                // Right-floating links go into the grid after the fixed children. The others go
                // into the center panel's EAST region.
                if (link.floatToRight)
                    contentPanel.add(linkLabel)
                else
                    center.add(linkLabel, BorderLayout.EAST)
                // The parent is read when the lifetime ends, so this works wherever the label was
                // placed. If the label has no parent by then, nothing happens.
                linksLifetime.onTermination { linkLabel.parent?.remove(linkLabel) }
            }
        }

        return contentPanel.also {
            viewModel.bindTo(it, lifetime)
        }
    }

    private companion object {
        /**
         * Only the low 32 bits of the literal are kept. This key is passed to every decrypt call.
         */
        private val KEY = 44088753435972L.toInt()

        // per-position xor mask for the packed string data
        private val MASK = intArrayOf(38, 122, 119, 54, 31, 83, 15)

        // offset chosen by the first character of a packed string
        private val TABLE = intArrayOf(
            31, 240, 161, 77, 129, 121, 89, 233, 48, 87, 95, 155, 188, 172, 196, 193,
            131, 213, 111, 165, 3, 15, 214, 51, 72, 157, 58, 112, 226, 182, 221, 83,
            54, 238, 133, 122, 25, 44, 229, 145, 141, 19, 90, 62, 39, 159, 202, 218,
            191, 143, 138, 59, 239, 162, 248, 105, 119, 197, 53, 253, 160, 42, 185, 208,
            168, 249, 232, 189, 128, 91, 23, 20, 46, 164, 117, 203, 84, 227, 170, 17,
            224, 176, 86, 236, 32, 97, 82, 26, 254, 205, 153, 78, 57, 14, 252, 204,
            144, 108, 166, 183, 85, 9, 65, 198, 120, 228, 114, 244, 107, 219, 246, 154,
            124, 43, 115, 67, 34, 245, 64, 174, 63, 81, 194, 73, 52, 7, 255, 146,
            137, 106, 74, 16, 38, 169, 216, 167, 220, 61, 109, 5, 187, 94, 30, 173,
            79, 132, 99, 134, 223, 4, 0, 68, 195, 235, 190, 123, 127, 45, 151, 55,
            158, 222, 6, 180, 1, 100, 21, 18, 8, 181, 150, 41, 178, 130, 69, 250,
            60, 76, 163, 93, 192, 13, 210, 171, 110, 201, 113, 28, 96, 126, 212, 66,
            149, 186, 104, 12, 70, 230, 139, 88, 116, 50, 211, 98, 35, 251, 56, 225,
            2, 206, 92, 24, 242, 209, 10, 102, 29, 103, 36, 136, 237, 140, 152, 71,
            37, 234, 142, 118, 175, 241, 156, 207, 75, 199, 101, 49, 33, 40, 11, 22,
            184, 243, 217, 147, 135, 200, 125, 177, 215, 231, 179, 148, 80, 47, 27, 247
        )

        /**
         * Both arrays are indexed by the same slot. encrypted holds the unpacked entries, and
         * decrypted caches the finished strings.
         */
        private val encrypted: Array<String?>
        private val decrypted = arrayOfNulls<String>(12)

        init {
            val strings = arrayOfNulls<String>(12)
            var count = 0
            // each chunk holds length-prefixed entries; the first length is given separately
            for ((data, firstLength, key) in listOf(Triple("", 9, 12), Triple("", 17, 48))) {
                // A chunk without data adds no entries, and the later slots stay null.
                if (data.isEmpty()) continue
                var length = firstLength
                var pos = 0
                while (true) {
                    // substring throws if a stored length runs past the end of the chunk.
                    val chars = data.substring(pos, pos + length).toCharArray()
                    for (j in chars.indices) {
                        chars[j] = (chars[j].code xor (key xor MASK[j % 7])).toChar()
                    }
                    strings[count++] = String(chars).intern()
                    pos += length
                    // Reaching the end of the chunk ends it, so no trailing length character is
                    // read.
                    if (pos >= data.length) break
                    length = data[pos].code
                    pos++
                }
            }
            encrypted = strings
        }

        private fun decrypt(index: Int, seed: Int, key: Int): String {
            // The slot is the low 16 bits of index XOR key XOR 0xf99. Callers must pass indexes
            // that land in 0..11, or the array access throws.
            val slot = (index xor key xor 0xf99) and 0xffff
            // Each slot is worked out at most once. Later calls return the cached string.
            decrypted[slot]?.let { return it }
            // An empty slot yields an empty string, and that result is not cached.
            val chars = (encrypted[slot] ?: return "").toCharArray()
            val offset = TABLE[chars[0].code and 0xff]
            val mixed = seed xor key
            // Even positions start from the low byte of seed XOR key, and odd positions start from
            // the second byte. Both are reduced by offset and wrapped into 0..255. For example, a
            // low byte of 10 with an offset of 31 gives -21 + 256 = 235.
            var even = (mixed and 0xff) - offset
            if (even < 0) even += 256
            var odd = ((mixed and 0xffff) ushr 8) - offset
            if (odd < 0) odd += 256
            // After each character, that position's byte is rotated right by 3 within 8 bits and
            // XORed with the decoded character. Each output therefore depends on every earlier
            // character at the same parity.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor even).toChar()
                    even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                }
            }
            // Interning and caching mean that repeated calls return the same String instance.
            val result = String(chars).intern()
            decrypted[slot] = result
            return result
        }
    }
}
