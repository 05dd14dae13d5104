/*
 * Checks that a DiffInnerMarkHighlighterModel survives a write and read through rd serializers,
 * both with and without an intern root in the context. It also checks that equality and hashing
 * follow its values, that a bad marker index is refused with a readable error, and that toString
 * and print show every value. Every value is built by model(), which fixes all constructor
 * arguments except text, key and properties, so any difference between two values comes from those
 * three. roundTrip writes a sentinel after each model, so a reader that reads too many or too few
 * bytes fails.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.ByteArrayBuffer
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.InternRoot
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.util.string.PrettyPrinter
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotSame
import kotlin.test.assertSame
import kotlin.test.assertTrue

class DiffInnerMarkHighlighterModelTest {
    /**
     * Registers the two types the model nests, so contexts built from this registry can write and
     * read the document version and the text attributes key.
     */
    private val serializers = Serializers().apply {
        register(RdDocumentVersion)
        register(IdeaTextAttributesKey)
    }

    /**
     * The thirteen constructor arguments are passed in the order that printsItsValues expects in
     * the printed lines; only text, key and properties vary between calls.
     */
    private fun model(text: String?, key: TextAttributesKeyModel?, properties: HighlighterProperties = HighlighterProperties()) =
        DiffInnerMarkHighlighterModel(DiffMarkerType.Deleted, 7, true, RdDocumentVersion(12), false, true, false,
            text, key, 42L, properties, 3, 9)

    /**
     * Writes the value, appends -7, rewinds and reads; -7 must be the very next int, so read has
     * to consume exactly the bytes that write produced, and any extra or missing byte shifts the
     * sentinel and fails the assert.
     */
    private fun roundTrip(ctx: SerializationCtx, value: DiffInnerMarkHighlighterModel): DiffInnerMarkHighlighterModel {
        val buffer = ByteArrayBuffer()
        DiffInnerMarkHighlighterModel.write(ctx, buffer, value)
        buffer.writeInt(-7)
        // After writing, the position is at the end of the data, so it must be reset before
        // reading.
        buffer.position = 0
        val read = DiffInnerMarkHighlighterModel.read(ctx, buffer)
        assertEquals(-7, buffer.readInt(), "the reader consumed exactly what the writer wrote")
        return read
    }

    @Test
    fun writtenModelReadsBackEqual() {
        val key = IdeaTextAttributesKey("DIFF_DELETED", IdeaTextAttributesKey("DEFAULT_DELETED", null))
        val original = model("removed text", key)
        // This context has no intern root, so the properties come back as a new object, which
        // assertNotSame checks below, while still comparing equal.
        val read = roundTrip(SerializationCtx(serializers), original)
        assertEquals(original, read)
        assertEquals(original.hashCode(), read.hashCode())
        assertEquals(RdDocumentVersion(12), read.documentVersion)
        assertEquals(key, read.textAttributesKey)
        assertNotSame(original.properties, read.properties)
    }

    @Test
    fun propertiesAndKeyGoThroughTheRegisteredInternRoot() {
        val root = InternRoot<Any>()
        // The same root serves both round trips below, so whatever it interned in the first trip
        // is still there for the second.
        val ctx = SerializationCtx(serializers, mapOf<String, IInternRoot<*>>("" to root))
        val properties = HighlighterProperties()
        val original = model(null, null, properties)
        val read = roundTrip(ctx, original)
        assertEquals(original, read)
        assertEquals(original.hashCode(), read.hashCode())
        // With the root registered, read returns the very instance that was written.
        assertSame(properties, read.properties)
        val key = IdeaTextAttributesKey("DIFF_DELETED", null)
        // model("x", key) builds a fresh HighlighterProperties(), yet the read hands back the
        // first instance, because the root resolves an equal value to the object it interned
        // first.
        val withKey = roundTrip(ctx, model("x", key))
        assertSame(properties, withKey.properties)
        assertEquals(key, withKey.textAttributesKey)
    }

    @Test
    fun modelsDifferingInOneValueAreNotEqual() {
        // Each comparison changes one varying field: the text content, whether text is present at
        // all, and whether a key is present.
        val base = model("a", null)
        assertTrue(base != model("b", null))
        assertTrue(base != model(null, null))
        assertTrue(base != model("a", IdeaTextAttributesKey("K", null)))
    }

    @Test
    fun badMarkerIndexIsRefused() {
        // Both one past the last ordinal and -1 lie outside DiffMarkerType; the buffer holds
        // nothing after that int, so read must check the marker index as its first step.
        for (index in listOf(DiffMarkerType.values().size, -1)) {
            val buffer = ByteArrayBuffer()
            buffer.writeInt(index)
            buffer.position = 0
            val error = assertFailsWith<IllegalArgumentException> {
                DiffInnerMarkHighlighterModel.read(SerializationCtx(serializers), buffer)
            }
            assertTrue(error.message!!.contains("DiffMarkerType"))
        }
    }

    @Test
    fun printsItsValues() {
        val value = model("removed text", IdeaTextAttributesKey("DIFF_DELETED", null))
        val line = value.toString()
        // toString must show every listed value on a single line, with the text quoted and the
        // version in its data-class form.
        for (part in listOf("Deleted", "7", "RdDocumentVersion(value=12)", "\"removed text\"", "DIFF_DELETED", "42", "HighlighterProperties")) {
            assertTrue(line.contains(part), "$part in $line")
        }
        assertTrue('\n' !in line)
        // print writes one line per constructor value in declaration order; blank lines are
        // dropped before counting, and each remaining line must be indented by two spaces and
        // contain its matching value.
        val lines = PrettyPrinter().also { value.print(it) }.toString().lines().filter { it.isNotBlank() }
        val values = listOf("Deleted", "7", "true", "12", "false", "true", "false", "\"removed text\"", "DIFF_DELETED", "42", "HighlighterProperties", "3", "9")
        assertEquals(values.size, lines.size)
        assertTrue(lines.all { it.startsWith("  ") })
        for ((value, printed) in values.zip(lines)) assertTrue(printed.contains(value), "$value in $printed")
    }
}
