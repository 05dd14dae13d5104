/*
 * Binds a BeMutableSpanGrid view model to a transparent JPanel laid out by MigLayout. The column
 * constraint comes from the model's column list. Each row added to the model is turned into child
 * views, which are added with a constraint string built per element. Labels that carry a shortcut
 * index are recorded in labelCache under their target, so a later control whose controlId matches
 * gets that label through setLabelFor. Every constraint fragment comes from decode in the
 * companion, which reads an entry of the string table and caches the result.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeMutableSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSpanRowElement
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeMarginDirection
import com.jetbrains.rd.ui.bindable.views.utils.getLabelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.marginTypeToString
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

class MutableSpanGridViewControl(private val project: Project) : ViewBinder<BeMutableSpanGrid> {
    /**
     * labelCache is cleared first so that links from an earlier bind on this instance are not
     * applied to the new panel. Only additions to items are handled, and removing a row leaves the
     * panel unchanged.
     */
    override fun bind(viewModel: BeMutableSpanGrid, lifetime: Lifetime): JComponent {
        val key = 71292429933611L.toInt()
        labelCache.clear()
        val intercellSpacing = marginTypeToString(viewModel.intercellSpacing, BeMarginDirection.R)
        val colSpacing = decode(-267776010 - 8969, -267776010 - 21531, key)
        // Each column gets colSpacing appended, and the intercell spacing is placed between
        // columns. With limit -1 nothing is cut off, so the truncated text is never used. For
        // columns [a, b] the result is a+colSpacing, the spacing, then b+colSpacing.
        val columns = StringBuilder().append(viewModel.columns.joinToString(
            prefix = "",
            postfix = "",
            separator = " $intercellSpacing ",
            limit = -1,
            truncated = decode(-267776010 - 8972, -267776010 - 23733, key),
            transform = {
                it + colSpacing
            })).apply {
            // An empty column list joins to an empty string, so colSpacing is appended once here
            // to make sure the constraint holds it at least once.
            if (!contains(colSpacing)) {
                append(colSpacing)
            }
        }.toString()
        val layout = MigLayout(
            decode(-267776010 - 8971, -267776010 - 29789, key),
            columns
        )
        val panel = JPanel(layout).apply {
            // The handler runs inside apply, so this is the panel, and each added row is appended
            // to the same panel in the order it arrives.
            viewModel.items.adviseAddRemove(lifetime) { kind, _, rowElement ->
                if (kind == AddRemove.Add) {
                    loadElements(rowElement, lifetime, this)
                }
            }
        }
        panel.isOpaque = false
        return panel
    }
    private fun loadElements(
        rowElement: BeSpanRowElement,
        lifetime: Lifetime,
        panel: JPanel
    ) {
        val key = 71321562662058L.toInt()
        // A row whose content has no value adds nothing.
        val items = rowElement.content.valueOrNull ?: return
        for ((index,view) in items.withIndex()) {
            // Only the element at the last index starts its constraint with an extra fragment. If
            // the content value is missing, index 0 counts as last.
            val last = if (index == (rowElement.content.valueOrNull?.lastIndex
                    ?: 0)) decode(
                664262760 - 9215, 664262760 + 98, key
            ) else ""
            val content = view.content.content
            // The element's sizing unit is stored as an extension on the content before getView
            // builds the control. It is created only if the content does not already have one.
            content.getOrCreateExtension(
                decode(664262760 - 9216, -664262760 - -5413, key),
                BeSizingType::class
            ) { view.content.size.unit }
            val control = content.getView(lifetime, project)
            if (content is BeAbstractText) {
                val shortcut = content.shortcutIndex.value
                // Mnemonic wiring applies only when the control is a JPanel whose first child is a
                // JLabel and the shortcut index is zero or greater.
                if (shortcut >= 0 && control is JPanel) {
                    (control.components.firstOrNull() as? JLabel)?.apply {
                        setDisplayedMnemonic(content.getLabelShortcut())
                        displayedMnemonicIndex = shortcut
                        content.target.value.let { target ->
                            if (target.isNotEmpty() && !labelCache.containsKey(target)) {
                                // Only the first label for a target is kept, because containsKey
                                // filters duplicates. addUnique ties the entry to the lifetime.
                                labelCache.addUnique(lifetime, target, this)
                            }
                        }
                    }
                }
            }
            val id = content.controlId.value
            // A link forms only if the label's element was loaded before this control. A control
            // that comes ahead of its label stays unlinked.
            if (labelCache.containsKey(id)) {
                labelCache[id]!!.setLabelFor(control)
            }
            val spanBuilder = StringBuilder(last)
            // The span fragment is added only for a span other than 1. For example, a span of 3
            // appends the fragment followed by 3.
            if (view.columnSpan != 1) {
                spanBuilder.append(decode(664262760 - 9218, -664262760 - -2083, key)).append(view.columnSpan)
            }
            // Both when expressions cover the two BeSizingType cases. The first fragment comes
            // from the element's own size unit, the second from the row's size unit.
            val unit = when (view.content.size.unit) {
                BeSizingType.Fill -> decode(664262760 - 9219, -664262760 - -7303, key)
                BeSizingType.Fit -> decode(664262760 - 9220, -664262760 - 8003, key)
            }
            val width = when (rowElement.size.unit) {
                BeSizingType.Fill -> decode(664262760 - 9221, -664262760 - -1071, key)
                BeSizingType.Fit -> decode(664262760 - 9222, -664262760 - -5651, key)
            }
            // The final constraint is the span part, a joining fragment, then the unit and width
            // fragments. trim removes commas and spaces left at either end when a part is empty.
            panel.add(control, (spanBuilder.toString() + decode(664262760 - 9223, 664262760 - 12144, key) + (unit + width)).trim(',', ' '))
        }
    }
    /**
     * Maps a target id to the label that carries its mnemonic. It is shared by every row of the
     * current bind.
     */
    private val labelCache: MutableMap<String, JLabel> = mutableMapOf()

    companion object {
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        // Builds the encoded string table from two chunked blobs, each chunk prefixed by its length.
        init {
            val table = arrayOfNulls<String>(16)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 9
            var offset = -1
            var key = 105
            var onSecondBlob = false
            // Each pass XORs one chunk with key xor a mask, stores it in the next table slot and
            // reads the next chunk's length from the character right after the chunk. After the
            // first blob, the loop switches to the second blob with a new key and chunk length,
            // and it stops when that blob ends. At most 16 slots exist.
            while (blobLength > 0) {
                offset++
                val chars = blob.substring(offset, offset + chunkLength).toCharArray()
                var index = 0
                do {
                    // The mask repeats every 7 characters according to the position in the chunk.
                    val mask = when (index % 7) {
                        0 -> 81
                        1 -> 80
                        2 -> 125
                        3 -> 101
                        4 -> 25
                        5 -> 92
                        else -> 91
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                table[count++] = String(chars).intern()
                offset += chunkLength
                // offset now points at the length character, and the offset++ at the top of the
                // loop skips it before the next substring.
                if (offset < blobLength) {
                    chunkLength = blob[offset].code
                    continue
                }
                if (onSecondBlob) {
                    break
                }
                blob = ""
                blobLength = blob.length
                chunkLength = 2
                offset = -1
                key = 121
                onSecondBlob = true
            }
            encodedStrings = table
            decodedStrings = arrayOfNulls(16)
        }

        private val CHAR_SUBSTITUTION = intArrayOf(
            106, 51, 96, 122, 133, 59, 34, 74, 116, 46, 86, 43, 198, 242, 56, 214,
            168, 4, 202, 145, 107, 218, 67, 149, 99, 207, 160, 196, 251, 225, 42, 252,
            187, 7, 109, 138, 176, 165, 47, 124, 206, 54, 249, 183, 232, 15, 136, 53,
            48, 45, 189, 156, 21, 23, 222, 236, 247, 221, 6, 193, 248, 87, 120, 113,
            241, 65, 235, 141, 12, 78, 216, 39, 220, 90, 164, 68, 253, 163, 209, 111,
            16, 83, 132, 70, 77, 208, 115, 175, 219, 35, 180, 210, 237, 144, 215, 32,
            174, 84, 161, 98, 62, 85, 71, 127, 8, 64, 139, 110, 1, 89, 117, 245,
            75, 38, 179, 80, 142, 155, 10, 126, 105, 26, 101, 159, 140, 240, 119, 184,
            169, 114, 97, 158, 88, 41, 244, 182, 129, 226, 104, 197, 154, 2, 229, 181,
            191, 213, 128, 25, 148, 147, 152, 58, 238, 18, 186, 203, 170, 69, 9, 153,
            24, 82, 190, 230, 31, 211, 37, 5, 167, 199, 100, 255, 22, 13, 205, 178,
            150, 29, 217, 246, 212, 204, 135, 146, 233, 200, 231, 93, 66, 123, 49, 20,
            162, 14, 171, 63, 192, 177, 201, 44, 30, 94, 76, 134, 166, 72, 91, 17,
            28, 103, 92, 121, 57, 102, 27, 224, 81, 227, 60, 79, 36, 50, 19, 61,
            0, 137, 195, 188, 173, 33, 73, 250, 143, 172, 130, 223, 118, 254, 234, 108,
            157, 112, 52, 55, 40, 11, 95, 3, 194, 125, 185, 228, 243, 151, 239, 131
        )

        // Decodes and caches one entry of the string table.
        private fun decode(id: Int, seed: Int, key: Int): String {
            // The table slot comes from the low 16 bits of id xor key xor a constant. It must fall
            // below 16, the size of both arrays.
            val index = (id xor key xor 0xfffff0c5.toInt()) and 0xffff
            decodedStrings[index]?.let { return it }
            // A cached entry is returned at once. An empty slot yields an empty string, which is
            // not cached.
            val chars = (encodedStrings[index] ?: return "").toCharArray()
            val shift = CHAR_SUBSTITUTION[chars[0].code and 0xff]
            val mixed = seed xor key
            // Both running keys subtract the substituted shift and wrap into 0..255. For example,
            // with a low byte of 10 and a shift of 20, the result is -10 + 256 = 246.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within 8 bits and XORed with the decoded character, so each output
            // depends on every earlier character of the same parity.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // The interned result is stored, so later calls for the same slot skip decoding.
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }
    }
}
