/*
 * Defines a diff highlighter model that adds binary marshalling, value equality, hashing and text
 * printing over the thirteen fields it passes to its base class. It also holds private string
 * tables and decryption helpers, which supply the read error text, the intern root keys and the
 * printer labels. `read` must consume fields in exactly the order `write` emits them: type
 * ordinal, layer, isExactRange, documentVersion, three flags, nullable text, nullable key, id,
 * properties, start, end. For the two interned fields, reader and writer must agree on whether an
 * intern root exists, because only then is an intern id present in the stream.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Declares no state of its own; every constructor argument is forwarded unchanged to
 * `DiffMarkHighlighterModel`, and the members below read them back through the inherited
 * properties.
 */
class DiffInnerMarkHighlighterModel (
    type: DiffMarkerType,
    layer: Int,
    isExactRange: Boolean,
    documentVersion: AbstractDocumentVersion,
    isGreedyToLeft: Boolean,
    isGreedyToRight: Boolean,
    isThinErrorStripeMark: Boolean,
    textToHighlight: String?,
    textAttributesKey: TextAttributesKeyModel?,
    id: Long,
    properties: HighlighterProperties,
    start: Int,
    end: Int
) : DiffMarkHighlighterModel(
    type,
    layer,
    isExactRange,
    documentVersion,
    isGreedyToLeft,
    isGreedyToRight,
    isThinErrorStripeMark,
    textToHighlight,
    textAttributesKey,
    id,
    properties,
    start,
    end
) {
    /**
     * Reads and writes must stay in lockstep; inserting or reordering one field on only one side
     * shifts every later read onto the wrong bytes.
     */
    companion object : IMarshaller<DiffInnerMarkHighlighterModel> {
        /**
         * Reports the concrete class this marshaller handles, as `IMarshaller` requires.
         */
        override val _type: KClass<DiffInnerMarkHighlighterModel> = DiffInnerMarkHighlighterModel::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffInnerMarkHighlighterModel {
            // The Long literal is truncated by `toInt()` to its low 32 bits; `decodeMarshaller`
            // then combines the result with each selector to choose a table entry.
            val seed = 38422891134679L.toInt()
            return DiffInnerMarkHighlighterModel(
                run {
                    // `values()` builds a new array on every call, so it is read once and reused
                    // for both the bounds check and the lookup.
                    val entries = DiffMarkerType.values() // cache
                    // The index is the ordinal written by `write`; with five constants, for
                    // example, an index of 7 fails `require` with an `IllegalArgumentException`
                    // naming the index, the enum's simple name and the last valid index 4.
                    val index: Int = buffer.readInt()
                    require(index in entries.indices ) {
                        "'" + index + decodeMarshaller(113693403, 113686591, seed) +
                            DiffMarkerType::class.simpleName + decodeMarshaller(113693402, 113674052, seed) +
                            entries.lastIndex + "]"
                    }
                    // The mapping is by ordinal, so reordering `DiffMarkerType` constants changes
                    // the meaning of values already exchanged between peers.
                    entries[index]
                }, buffer.readInt(), buffer.readBool(), ctx.serializers.readPolymorphic(ctx, buffer,
                    AbstractDocumentVersion
                ) as AbstractDocumentVersion, buffer.readBool(), buffer.readBool(), buffer.readBool(),
                if(buffer.readBoolean()) buffer.readString() else null, if(buffer.readBoolean()) {
                    // Remains null when there is no intern root or the id read is invalid; the
                    // elvis at the end then reads the full value instead.
                    var tempres:TextAttributesKeyModel? = null
                    // When the lookup yields null, no intern id is read at all, which matches
                    // `write` skipping the id when it finds no root.
                    val model = ctx.internRoots[decodeMarshaller(113693405, 113682068, seed)] as? IInternRoot<Any>?
                    if (model != null) {
                        val readInternId = buffer.readInternId()
                        // An invalid id means the writer could not intern the value and wrote it
                        // in full right after the id.
                        if (readInternId.isValid) {
                            tempres = model.unIntern(readInternId) as TextAttributesKeyModel
                        }
                    }
                    // Either the un-interned instance or a freshly read polymorphic value becomes
                    // the key, so both paths end at the same stream position.
                    tempres ?: ctx.serializers.readPolymorphic(ctx, buffer,
                        TextAttributesKeyModel
                    ) as TextAttributesKeyModel

                } else null, buffer.readLong(), run {
                    // Uses the same intern-or-inline scheme as the key, but the field is not
                    // nullable, so no presence flag precedes it.
                    var tempres:HighlighterProperties? = null
                    val model = ctx.internRoots[decodeMarshaller(113693404, -113677063, seed)] as? IInternRoot<Any>?
                    if (model != null) {
                        val readInternId = buffer.readInternId()
                        if (readInternId.isValid) {
                            tempres = model.unIntern(readInternId) as HighlighterProperties
                        }
                    }
                    // Read through `HighlighterProperties`' own companion rather than
                    // polymorphically, so no type tag is expected; this matches the direct `write`
                    // calls.
                    tempres ?: HighlighterProperties.Companion.read(ctx, buffer)

                }, buffer.readInt(), buffer.readInt())
        }

        @Suppress("UNCHECKED_CAST")
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffInnerMarkHighlighterModel) {
            // Uses its own seed, independent of `read`; each table index is `(selector xor seed
            // xor 0x2C0E) and 0xFFFF`.
            val seed = 103988266864110L.toInt()
            // Only the ordinal goes on the wire; `read` maps it back through `values()`.
            buffer.writeInt(value.type.ordinal)
            buffer.writeInt(value.layer)
            buffer.writeBool(value.isExactRange)
            // Written polymorphically, so `read` can rebuild the concrete
            // `AbstractDocumentVersion` subtype through `readPolymorphic`.
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentVersion)
            buffer.writeBool(value.isGreedyToLeft)
            buffer.writeBool(value.isGreedyToRight)
            buffer.writeBool(value.isThinErrorStripeMark)
            // Emits a presence flag before the string, which `read` tests with `readBoolean`
            // before calling `readString`.
            buffer.writeNullable(value.textToHighlight, buffer::writeString)
            buffer.writeNullable(value.textAttributesKey) {
                // The key string is decrypted once per table slot and then served from
                // `marshallerStringCache`.
                val intern = ctx.internRoots[decodeMarshaller(-1481301532, -1481288275, seed)] as? IInternRoot<Any>?
                if (intern != null) {
                    // The intern id is always written when a root exists; the full value follows
                    // only when that id is invalid.
                    val internId = intern.intern(it)
                    buffer.writeInternId(internId)
                    if(!internId.isValid) ctx.serializers.writePolymorphic(ctx, buffer, it)
                } else {
                    ctx.serializers.writePolymorphic(ctx, buffer, it)
                }
            }
            // Placed between the key and the properties, matching the `readLong` at the same
            // position in `read`.
            buffer.writeLong(value.id)

            // `run` only scopes the local names, keeping them apart from those in the key lambda
            // above.
            run {
                val intern = ctx.internRoots[decodeMarshaller(-1481301531, 1481285568, seed)] as? IInternRoot<Any>?
                if (intern != null) {
                    val internId = intern.intern(value.properties)
                    buffer.writeInternId(internId)
                    // Mirrors the key branch: on a valid id nothing more is written, and the
                    // reader un-interns it.
                    if(!internId.isValid) HighlighterProperties.Companion.write(ctx, buffer, value.properties)
                } else {
                    HighlighterProperties.Companion.write(ctx, buffer, value.properties)
                }
            }
            // The range bounds come last on the wire, matching the two final `readInt` calls.
            buffer.writeInt(value.start)
            buffer.writeInt(value.end)
        }
    }

    /**
     * Compares all thirteen fields in constructor order and returns false at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a plain `DiffMarkHighlighterModel` with
        // identical fields is never equal to this one.
        if (other === null || this::class != other::class) return false

        // The cast cannot fail after the class check, and it smart-casts `other` for the
        // comparisons below.
        other as DiffInnerMarkHighlighterModel

        if (type != other.type) return false
        if (layer != other.layer) return false
        if (isExactRange != other.isExactRange) return false
        if (documentVersion != other.documentVersion) return false
        if (isGreedyToLeft != other.isGreedyToLeft) return false
        if (isGreedyToRight != other.isGreedyToRight) return false
        if (isThinErrorStripeMark != other.isThinErrorStripeMark) return false
        if (textToHighlight != other.textToHighlight) return false
        if (textAttributesKey != other.textAttributesKey) return false
        if (id != other.id) return false
        if (properties != other.properties) return false
        if (start != other.start) return false
        if (end != other.end) return false

        return true
    }

    /**
     * Folds the same thirteen fields as `equals` with multiplier 31, so equal objects get equal
     * hashes; Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r * 31 + type.hashCode()
        __r = __r * 31 + layer.hashCode()
        __r = __r * 31 + isExactRange.hashCode()
        __r = __r * 31 + documentVersion.hashCode()
        __r = __r * 31 + isGreedyToLeft.hashCode()
        __r = __r * 31 + isGreedyToRight.hashCode()
        __r = __r * 31 + isThinErrorStripeMark.hashCode()
        // A null text contributes 0, so an accumulator value h becomes h*31 at this step.
        __r = __r * 31 + if(textToHighlight != null) textToHighlight.hashCode() else 0
        __r = __r * 31 + if(textAttributesKey != null) textAttributesKey.hashCode() else 0
        __r = __r * 31 + id.hashCode()
        __r = __r * 31 + properties.hashCode()
        __r = __r * 31 + start.hashCode()
        __r = __r * 31 + end.hashCode()
        return __r
    }
    /**
     * Prints a header line, then one indented label-and-value line per field, in constructor
     * order.
     */
    override fun print(printer: PrettyPrinter) {
        // The header text comes from the model table through `decode` with its own seed.
        printer.println(decode(1504466945, -1504461182, 118651262066925L.toInt()))
        printer.indent {
            // One seed serves all thirteen labels; each label's index is `(selector xor seed xor
            // 0x3D1A) and 0xFFFF`.
            val seed = 121124565736638L.toInt()
            // Each line prints its label, delegates the value to `print(printer)`, and then ends
            // the line.
            print(decodePrinter(-2101943899, 2101955751, seed)); type.print(printer); println()
            print(decodePrinter(-2101943898, 2101960979, seed)); layer.print(printer); println()
            print(decodePrinter(-2101943897, -2101955248, seed)); isExactRange.print(printer); println()
            print(decodePrinter(-2101943904, 2101958566, seed)); documentVersion.print(printer); println()
            print(decodePrinter(-2101943903, 2101957245, seed)); isGreedyToLeft.print(printer); println()
            print(decodePrinter(-2101943902, -2101958346, seed)); isGreedyToRight.print(printer); println()
            print(decodePrinter(-2101943901, 2101943636, seed)); isThinErrorStripeMark.print(printer); println()
            print(decodePrinter(-2101943892, 2101946663, seed)); textToHighlight.print(printer); println()
            print(decodePrinter(-2101943891, -2101968277, seed)); textAttributesKey.print(printer); println()
            print(decodePrinter(-2101943890, 2101940281, seed)); id.print(printer); println()
            print(decodePrinter(-2101943889, -2101967666, seed)); properties.print(printer); println()
            print(decodePrinter(-2101943896, 2101947911, seed)); start.print(printer); println()
            print(decodePrinter(-2101943895, 2101964069, seed)); end.print(printer); println()
        }
        printer.print("")
    }
    /**
     * Renders through `print` into a printer configured with `singleLine()`, then returns the
     * accumulated text.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

// Encrypted string tables of the model, its marshaller and its printer, each with a cache of decrypted entries.
private val modelStrings = unpackStrings(5, "", 7, 69, "", 15, 107, ::modelMask)
/**
 * Has the same length as its table, and the two are indexed alike; a null slot means that entry
 * has not been decrypted yet.
 */
private val modelStringCache = arrayOfNulls<String>(5)
private val marshallerStrings = unpackStrings(9, "", 3, 19, "", 6, 127, ::marshallerMask)
/**
 * Filled on demand by `decodeMarshaller`, and shared by `read` and `write`.
 */
private val marshallerStringCache = arrayOfNulls<String>(9)
private val printerStrings = unpackStrings(14, "", 9, 40, "", 8, 113, ::printerMask)
/**
 * Filled on demand by `decodePrinter` as `print` requests each label.
 */
private val printerStringCache = arrayOfNulls<String>(14)

// Splits two packed strings into entries: each entry is preceded by its length and masked per character.
private fun unpackStrings(
    count: Int,
    first: String, firstLength: Int, firstSalt: Int,
    second: String, secondLength: Int, secondSalt: Int,
    mask: (Int) -> Int
): Array<String?> {
    // Sized by `count`; if the packed input yields more entries than `count`, the store at
    // `stored++` throws `ArrayIndexOutOfBoundsException`.
    val strings = arrayOfNulls<String>(count)
    // When both packed strings are empty, no entry is produced and every slot stays null.
    if (first.isEmpty() && second.isEmpty()) return strings
    var stored = 0
    var packed = first
    var salt = firstSalt
    var length = firstLength
    // Starts at -1 so the increment below lands on 0, because the first entry has no length
    // character and uses `firstLength` instead.
    var position = -1
    var onSecond = false
    while (true) {
        // For later entries, this skips the length character that precedes each entry.
        position++
        val chars = packed.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
            // The mask cycles every 7 characters; with `modelMask` and salt 69, j=8 gives
            // mask(1)=25, so the character is XORed with 69 xor 25 = 92.
            chars[j] = (chars[j].code xor (salt xor mask(j % 7))).toChar()
        }
        // Interning makes equal decoded entries share one `String` instance.
        strings[stored++] = String(chars).intern()
        // Now points at the character after the entry, which holds the next entry's length.
        position += length
        if (position < packed.length) {
            // The character code itself is the length, so each entry can be at most 65535
            // characters long.
            length = packed[position].code
        } else if (!onSecond) {
            // Switches to the second string, with its own first length and salt, restarting the
            // position at -1.
            onSecond = true
            packed = second
            length = secondLength
            salt = secondSalt
            position = -1
        } else {
            // Ends after the last entry of the second string; nothing is read beyond it.
            return strings
        }
    }
}

// Selects the table entry from selector and seed, and decrypts it with two rolling byte keys from keySource and seed.
private fun decryptString(
    encrypted: Array<String?>,
    cache: Array<String?>,
    selector: Int,
    keySource: Int,
    seed: Int,
    indexMask: Int,
    substitution: (Int) -> Int
): String {
    // Only the low 16 bits select the slot; if selector xor seed equals indexMask xor 1, the index
    // is 1, and an index past the table's end throws.
    val index = (selector xor seed xor indexMask) and 0xFFFF
    // A cache hit returns the stored string at once, so each slot is decrypted at most once.
    cache[index]?.let { return it }
    // A null table slot yields an empty string, and that result is not cached.
    val chars = encrypted[index]?.toCharArray() ?: return ""
    // The first encrypted character's low byte, passed through the substitution table, lowers both
    // starting keys; that character is itself decrypted in the loop below.
    val shift = substitution(chars[0].code and 0xFF)
    val key = keySource xor seed
    // The even key starts as the low byte of keySource xor seed, minus the shift; for example, 10
    // - 30 = -20 becomes 236.
    var evenKey = (key and 0xFF) - shift
    if (evenKey < 0) {
        evenKey += 256
    }
    // The odd key starts from the second byte of the same value and is wrapped into 0..255 the
    // same way.
    var oddKey = ((key and 0xFFFF) ushr 8) - shift
    if (oddKey < 0) {
        oddKey += 256
    }
    for (j in chars.indices) {
        if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Rotates the key right by 3 within 8 bits and mixes in the decrypted character, so
            // key 1 with plaintext 65 becomes 32 xor 65 = 97; characters must be processed in
            // order.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xFF
        } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            // Odd positions evolve their own key independently of even positions, using the same
            // rotate-and-mix step.
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xFF
        }
    }
    // Interned and cached, so later calls with the same index return this instance.
    val decrypted = String(chars).intern()
    cache[index] = decrypted
    return decrypted
}

/**
 * Binds the model table and cache; only the low 16 bits of the index mask take effect after `and
 * 0xFFFF`.
 */
private fun decode(selector: Int, keySource: Int, seed: Int): String =
    decryptString(modelStrings, modelStringCache, selector, keySource, seed, 0xFFFFB8ED.toInt(), ::modelSubstitution)

/**
 * Serves the strings used by the marshaller's `read` and `write`.
 */
private fun decodeMarshaller(selector: Int, keySource: Int, seed: Int): String =
    decryptString(marshallerStrings, marshallerStringCache, selector, keySource, seed, 0x2C0E, ::marshallerSubstitution)

/**
 * Serves the field labels that `print` emits.
 */
private fun decodePrinter(selector: Int, keySource: Int, seed: Int): String =
    decryptString(printerStrings, printerStringCache, selector, keySource, seed, 0x3D1A, ::printerSubstitution)

/**
 * Called with `j % 7`, so positions 0 to 5 use the listed values and position 6 takes the `else`
 * branch.
 */
private fun modelMask(position: Int): Int = when (position) {
    0 -> 53; 1 -> 25; 2 -> 53; 3 -> 19; 4 -> 103; 5 -> 89; else -> 80
}

/**
 * Same shape as `modelMask`: six explicit positions and a shared value for position 6.
 */
private fun marshallerMask(position: Int): Int = when (position) {
    0 -> 78; 1 -> 105; 2 -> 52; 3 -> 3; 4 -> 101; 5 -> 101; else -> 69
}

/**
 * Same shape as the other two masks: positions 0 to 5 are listed, and 6 falls to `else`.
 */
private fun printerMask(position: Int): Int = when (position) {
    0 -> 93; 1 -> 1; 2 -> 85; 3 -> 126; 4 -> 75; 5 -> 123; else -> 45
}

/**
 * The input is masked to 0..255 by the caller; values 0 to 254 are listed, and 255 falls to
 * `else`.
 */
private fun modelSubstitution(value: Int): Int = when (value) {
    0 -> 231; 1 -> 64; 2 -> 73; 3 -> 198; 4 -> 77; 5 -> 116; 6 -> 92; 7 -> 236
    8 -> 220; 9 -> 124; 10 -> 74; 11 -> 35; 12 -> 230; 13 -> 30; 14 -> 1; 15 -> 252
    16 -> 27; 17 -> 170; 18 -> 111; 19 -> 222; 20 -> 200; 21 -> 196; 22 -> 188; 23 -> 213
    24 -> 123; 25 -> 245; 26 -> 10; 27 -> 160; 28 -> 137; 29 -> 51; 30 -> 68; 31 -> 36
    32 -> 164; 33 -> 82; 34 -> 97; 35 -> 255; 36 -> 0; 37 -> 202; 38 -> 33; 39 -> 132
    40 -> 146; 41 -> 250; 42 -> 208; 43 -> 23; 44 -> 205; 45 -> 2; 46 -> 25; 47 -> 246
    48 -> 8; 49 -> 110; 50 -> 50; 51 -> 18; 52 -> 195; 53 -> 227; 54 -> 45; 55 -> 32
    56 -> 151; 57 -> 193; 58 -> 141; 59 -> 143; 60 -> 216; 61 -> 210; 62 -> 136; 63 -> 254
    64 -> 118; 65 -> 15; 66 -> 178; 67 -> 104; 68 -> 79; 69 -> 217; 70 -> 189; 71 -> 135
    72 -> 17; 73 -> 152; 74 -> 235; 75 -> 63; 76 -> 52; 77 -> 80; 78 -> 14; 79 -> 190
    80 -> 171; 81 -> 126; 82 -> 85; 83 -> 234; 84 -> 44; 85 -> 249; 86 -> 65; 87 -> 49
    88 -> 149; 89 -> 83; 90 -> 183; 91 -> 24; 92 -> 22; 93 -> 102; 94 -> 26; 95 -> 165
    96 -> 90; 97 -> 42; 98 -> 144; 99 -> 142; 100 -> 40; 101 -> 7; 102 -> 180; 103 -> 237
    104 -> 253; 105 -> 96; 106 -> 95; 107 -> 121; 108 -> 168; 109 -> 199; 110 -> 172; 111 -> 69
    112 -> 53; 113 -> 114; 114 -> 228; 115 -> 140; 116 -> 226; 117 -> 169; 118 -> 159; 119 -> 58
    120 -> 238; 121 -> 112; 122 -> 186; 123 -> 4; 124 -> 46; 125 -> 133; 126 -> 72; 127 -> 5
    128 -> 241; 129 -> 6; 130 -> 154; 131 -> 94; 132 -> 34; 133 -> 131; 134 -> 41; 135 -> 176
    136 -> 244; 137 -> 175; 138 -> 156; 139 -> 139; 140 -> 204; 141 -> 125; 142 -> 145; 143 -> 61
    144 -> 99; 145 -> 78; 146 -> 194; 147 -> 182; 148 -> 76; 149 -> 20; 150 -> 147; 151 -> 184
    152 -> 225; 153 -> 221; 154 -> 117; 155 -> 187; 156 -> 71; 157 -> 93; 158 -> 162; 159 -> 59
    160 -> 109; 161 -> 240; 162 -> 21; 163 -> 38; 164 -> 13; 165 -> 81; 166 -> 98; 167 -> 11
    168 -> 138; 169 -> 166; 170 -> 128; 171 -> 214; 172 -> 181; 173 -> 153; 174 -> 62; 175 -> 239
    176 -> 179; 177 -> 55; 178 -> 167; 179 -> 88; 180 -> 130; 181 -> 43; 182 -> 192; 183 -> 155
    184 -> 150; 185 -> 119; 186 -> 108; 187 -> 209; 188 -> 37; 189 -> 127; 190 -> 218; 191 -> 174
    192 -> 185; 193 -> 86; 194 -> 223; 195 -> 39; 196 -> 57; 197 -> 56; 198 -> 251; 199 -> 28
    200 -> 106; 201 -> 87; 202 -> 197; 203 -> 173; 204 -> 60; 205 -> 16; 206 -> 201; 207 -> 191
    208 -> 54; 209 -> 134; 210 -> 91; 211 -> 219; 212 -> 148; 213 -> 122; 214 -> 224; 215 -> 242
    216 -> 105; 217 -> 101; 218 -> 31; 219 -> 215; 220 -> 19; 221 -> 229; 222 -> 103; 223 -> 48
    224 -> 12; 225 -> 84; 226 -> 66; 227 -> 120; 228 -> 232; 229 -> 100; 230 -> 70; 231 -> 207
    232 -> 161; 233 -> 115; 234 -> 203; 235 -> 9; 236 -> 247; 237 -> 47; 238 -> 158; 239 -> 113
    240 -> 211; 241 -> 233; 242 -> 75; 243 -> 89; 244 -> 248; 245 -> 129; 246 -> 29; 247 -> 163
    248 -> 67; 249 -> 107; 250 -> 243; 251 -> 157; 252 -> 177; 253 -> 3; 254 -> 212; else -> 206
}

/**
 * Covers the full byte range in the same way, with 255 handled by `else`.
 */
private fun marshallerSubstitution(value: Int): Int = when (value) {
    0 -> 16; 1 -> 27; 2 -> 211; 3 -> 30; 4 -> 8; 5 -> 243; 6 -> 207; 7 -> 90
    8 -> 236; 9 -> 221; 10 -> 68; 11 -> 25; 12 -> 110; 13 -> 99; 14 -> 72; 15 -> 85
    16 -> 33; 17 -> 129; 18 -> 78; 19 -> 1; 20 -> 184; 21 -> 37; 22 -> 21; 23 -> 241
    24 -> 52; 25 -> 228; 26 -> 73; 27 -> 147; 28 -> 250; 29 -> 80; 30 -> 51; 31 -> 57
    32 -> 192; 33 -> 38; 34 -> 199; 35 -> 160; 36 -> 196; 37 -> 102; 38 -> 168; 39 -> 223
    40 -> 244; 41 -> 255; 42 -> 224; 43 -> 248; 44 -> 120; 45 -> 149; 46 -> 157; 47 -> 169
    48 -> 227; 49 -> 197; 50 -> 64; 51 -> 42; 52 -> 209; 53 -> 58; 54 -> 126; 55 -> 74
    56 -> 148; 57 -> 111; 58 -> 19; 59 -> 109; 60 -> 15; 61 -> 93; 62 -> 142; 63 -> 0
    64 -> 201; 65 -> 28; 66 -> 152; 67 -> 69; 68 -> 6; 69 -> 139; 70 -> 172; 71 -> 70
    72 -> 39; 73 -> 177; 74 -> 173; 75 -> 182; 76 -> 200; 77 -> 159; 78 -> 186; 79 -> 253
    80 -> 112; 81 -> 17; 82 -> 96; 83 -> 229; 84 -> 97; 85 -> 154; 86 -> 98; 87 -> 65
    88 -> 175; 89 -> 115; 90 -> 198; 91 -> 127; 92 -> 134; 93 -> 158; 94 -> 219; 95 -> 123
    96 -> 118; 97 -> 146; 98 -> 2; 99 -> 71; 100 -> 137; 101 -> 104; 102 -> 162; 103 -> 59
    104 -> 83; 105 -> 119; 106 -> 5; 107 -> 89; 108 -> 246; 109 -> 202; 110 -> 12; 111 -> 29
    112 -> 204; 113 -> 35; 114 -> 105; 115 -> 67; 116 -> 234; 117 -> 188; 118 -> 81; 119 -> 164
    120 -> 103; 121 -> 218; 122 -> 11; 123 -> 215; 124 -> 212; 125 -> 9; 126 -> 43; 127 -> 155
    128 -> 237; 129 -> 4; 130 -> 210; 131 -> 7; 132 -> 208; 133 -> 133; 134 -> 183; 135 -> 50
    136 -> 238; 137 -> 145; 138 -> 75; 139 -> 54; 140 -> 116; 141 -> 144; 142 -> 86; 143 -> 231
    144 -> 49; 145 -> 216; 146 -> 214; 147 -> 125; 148 -> 48; 149 -> 63; 150 -> 13; 151 -> 14
    152 -> 114; 153 -> 239; 154 -> 213; 155 -> 249; 156 -> 40; 157 -> 247; 158 -> 106; 159 -> 131
    160 -> 163; 161 -> 100; 162 -> 47; 163 -> 117; 164 -> 84; 165 -> 232; 166 -> 56; 167 -> 245
    168 -> 178; 169 -> 161; 170 -> 23; 171 -> 143; 172 -> 136; 173 -> 190; 174 -> 24; 175 -> 156
    176 -> 220; 177 -> 180; 178 -> 79; 179 -> 22; 180 -> 191; 181 -> 26; 182 -> 66; 183 -> 60
    184 -> 108; 185 -> 174; 186 -> 170; 187 -> 113; 188 -> 77; 189 -> 62; 190 -> 18; 191 -> 53
    192 -> 165; 193 -> 240; 194 -> 20; 195 -> 101; 196 -> 141; 197 -> 193; 198 -> 121; 199 -> 166
    200 -> 171; 201 -> 179; 202 -> 44; 203 -> 254; 204 -> 130; 205 -> 181; 206 -> 140; 207 -> 222
    208 -> 138; 209 -> 36; 210 -> 235; 211 -> 217; 212 -> 189; 213 -> 150; 214 -> 226; 215 -> 10
    216 -> 55; 217 -> 233; 218 -> 132; 219 -> 45; 220 -> 153; 221 -> 167; 222 -> 94; 223 -> 135
    224 -> 205; 225 -> 195; 226 -> 242; 227 -> 203; 228 -> 107; 229 -> 230; 230 -> 46; 231 -> 122
    232 -> 225; 233 -> 128; 234 -> 251; 235 -> 95; 236 -> 34; 237 -> 194; 238 -> 88; 239 -> 206
    240 -> 187; 241 -> 87; 242 -> 151; 243 -> 252; 244 -> 3; 245 -> 31; 246 -> 61; 247 -> 124
    248 -> 185; 249 -> 32; 250 -> 176; 251 -> 76; 252 -> 82; 253 -> 41; 254 -> 91; else -> 92
}

/**
 * Also covers 0 to 254 explicitly, with `else` handling 255 for the printer table.
 */
private fun printerSubstitution(value: Int): Int = when (value) {
    0 -> 168; 1 -> 202; 2 -> 170; 3 -> 91; 4 -> 88; 5 -> 164; 6 -> 155; 7 -> 68
    8 -> 38; 9 -> 115; 10 -> 247; 11 -> 135; 12 -> 83; 13 -> 241; 14 -> 100; 15 -> 242
    16 -> 18; 17 -> 251; 18 -> 200; 19 -> 23; 20 -> 92; 21 -> 56; 22 -> 146; 23 -> 76
    24 -> 121; 25 -> 173; 26 -> 250; 27 -> 233; 28 -> 156; 29 -> 253; 30 -> 129; 31 -> 157
    32 -> 152; 33 -> 234; 34 -> 45; 35 -> 89; 36 -> 147; 37 -> 237; 38 -> 52; 39 -> 1
    40 -> 80; 41 -> 48; 42 -> 178; 43 -> 2; 44 -> 54; 45 -> 151; 46 -> 180; 47 -> 41
    48 -> 123; 49 -> 198; 50 -> 171; 51 -> 78; 52 -> 190; 53 -> 131; 54 -> 14; 55 -> 187
    56 -> 176; 57 -> 99; 58 -> 153; 59 -> 4; 60 -> 215; 61 -> 210; 62 -> 26; 63 -> 112
    64 -> 154; 65 -> 17; 66 -> 90; 67 -> 126; 68 -> 244; 69 -> 160; 70 -> 29; 71 -> 220
    72 -> 159; 73 -> 50; 74 -> 142; 75 -> 193; 76 -> 74; 77 -> 249; 78 -> 0; 79 -> 34
    80 -> 167; 81 -> 127; 82 -> 35; 83 -> 221; 84 -> 179; 85 -> 229; 86 -> 132; 87 -> 95
    88 -> 62; 89 -> 235; 90 -> 172; 91 -> 47; 92 -> 5; 93 -> 255; 94 -> 141; 95 -> 143
    96 -> 30; 97 -> 226; 98 -> 236; 99 -> 49; 100 -> 19; 101 -> 195; 102 -> 209; 103 -> 87
    104 -> 185; 105 -> 239; 106 -> 183; 107 -> 240; 108 -> 118; 109 -> 217; 110 -> 13; 111 -> 204
    112 -> 24; 113 -> 11; 114 -> 211; 115 -> 96; 116 -> 72; 117 -> 7; 118 -> 21; 119 -> 12
    120 -> 148; 121 -> 222; 122 -> 117; 123 -> 165; 124 -> 206; 125 -> 84; 126 -> 44; 127 -> 86
    128 -> 111; 129 -> 130; 130 -> 66; 131 -> 105; 132 -> 194; 133 -> 15; 134 -> 119; 135 -> 120
    136 -> 177; 137 -> 9; 138 -> 106; 139 -> 16; 140 -> 223; 141 -> 163; 142 -> 205; 143 -> 102
    144 -> 65; 145 -> 51; 146 -> 199; 147 -> 109; 148 -> 232; 149 -> 140; 150 -> 104; 151 -> 116
    152 -> 113; 153 -> 32; 154 -> 248; 155 -> 82; 156 -> 63; 157 -> 59; 158 -> 145; 159 -> 134
    160 -> 197; 161 -> 10; 162 -> 64; 163 -> 85; 164 -> 114; 165 -> 184; 166 -> 203; 167 -> 162
    168 -> 181; 169 -> 150; 170 -> 77; 171 -> 33; 172 -> 196; 173 -> 243; 174 -> 27; 175 -> 245
    176 -> 128; 177 -> 212; 178 -> 208; 179 -> 39; 180 -> 189; 181 -> 144; 182 -> 201; 183 -> 192
    184 -> 94; 185 -> 71; 186 -> 139; 187 -> 79; 188 -> 67; 189 -> 246; 190 -> 214; 191 -> 6
    192 -> 252; 193 -> 207; 194 -> 230; 195 -> 228; 196 -> 138; 197 -> 101; 198 -> 224; 199 -> 216
    200 -> 191; 201 -> 213; 202 -> 70; 203 -> 69; 204 -> 8; 205 -> 238; 206 -> 125; 207 -> 122
    208 -> 161; 209 -> 103; 210 -> 110; 211 -> 136; 212 -> 166; 213 -> 158; 214 -> 133; 215 -> 149
    216 -> 97; 217 -> 73; 218 -> 31; 219 -> 188; 220 -> 60; 221 -> 81; 222 -> 108; 223 -> 93
    224 -> 124; 225 -> 182; 226 -> 186; 227 -> 20; 228 -> 137; 229 -> 37; 230 -> 254; 231 -> 25
    232 -> 58; 233 -> 175; 234 -> 53; 235 -> 3; 236 -> 75; 237 -> 55; 238 -> 225; 239 -> 57
    240 -> 46; 241 -> 231; 242 -> 28; 243 -> 61; 244 -> 107; 245 -> 40; 246 -> 36; 247 -> 174
    248 -> 169; 249 -> 218; 250 -> 98; 251 -> 22; 252 -> 219; 253 -> 227; 254 -> 42; else -> 43
}
