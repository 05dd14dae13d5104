/*
 * Checks how TextAttributesKeysStorage turns IdeaTextAttributesKey models into platform
 * TextAttributesKey objects. The model's fallback chain is rebuilt link by link, and registering
 * the same model again reuses the keys already built. A platform key that already has a fallback
 * keeps it. Warnings are read by redirecting System.err, so those checks depend on the logger
 * writing there.
 */
package com.jetbrains.rd.platform.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class TextAttributesKeysStorageTest {
    /**
     * Swaps System.err for an autoflushing capture around action and restores the saved stream in
     * finally, even if action throws, so later tests write to the real stream again.
     */
    private fun warnings(action: () -> Unit): String {
        val saved = System.err
        val captured = ByteArrayOutputStream()
        System.setErr(PrintStream(captured, true))
        try {
            action()
        } finally {
            System.setErr(saved)
        }
        return captured.toString()
    }

    @Test
    fun registerFollowsTheFallbackChainAndCaches() {
        val storage = TextAttributesKeysStorage()
        val root = IdeaTextAttributesKey("CHAIN_ROOT", null)
        val model = IdeaTextAttributesKey("CHAIN_LEAF", IdeaTextAttributesKey("CHAIN_MIDDLE", root))
        val key = storage.register(model)
        assertEquals("CHAIN_LEAF", key.toString())
        assertEquals("CHAIN_MIDDLE", key.fallbackAttributeKey.toString())
        // The end of the chain is the platform's own key for that name, since
        // createTextAttributesKey returns the instance already registered under it; that key has
        // no further fallback.
        assertSame(TextAttributesKey.createTextAttributesKey("CHAIN_ROOT"), key.fallbackAttributeKey!!.fallbackAttributeKey)
        assertNull(key.fallbackAttributeKey!!.fallbackAttributeKey!!.fallbackAttributeKey)
        // Registering an equal model again, or only its middle link, returns the keys already
        // built rather than new ones.
        assertSame(key, storage.register(IdeaTextAttributesKey("CHAIN_LEAF", IdeaTextAttributesKey("CHAIN_MIDDLE", root))))
        assertSame(key.fallbackAttributeKey, storage.register(IdeaTextAttributesKey("CHAIN_MIDDLE", root)))
    }

    @Test
    fun existingFallbackIsKeptAndAConflictIsWarnedAbout() {
        val storage = TextAttributesKeysStorage()
        val platformFallback = TextAttributesKey.createTextAttributesKey("PLATFORM_FALLBACK")
        // Both keys exist in the platform with a fallback before the storage ever sees them.
        TextAttributesKey.createTextAttributesKey("PLATFORM_KEY", platformFallback)
        TextAttributesKey.createTextAttributesKey("PLATFORM_SAME", platformFallback)
        var conflicting: TextAttributesKey? = null
        // The model names a different fallback, so the existing one is kept and a WARN line names
        // both the key and the rejected fallback.
        val conflict = warnings {
            conflicting = storage.register(IdeaTextAttributesKey("PLATFORM_KEY", IdeaTextAttributesKey("MODEL_FALLBACK", null)))
        }
        assertSame(platformFallback, conflicting!!.fallbackAttributeKey)
        assertTrue(conflict.contains("WARN") && conflict.contains("PLATFORM_KEY") && conflict.contains("MODEL_FALLBACK"), conflict)
        val same = warnings {
            // The model's fallback has the same name as the existing one, so nothing reaches
            // stderr.
            storage.register(IdeaTextAttributesKey("PLATFORM_SAME", IdeaTextAttributesKey("PLATFORM_FALLBACK", null)))
        }
        assertEquals("", same)
    }
}
