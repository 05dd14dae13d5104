/*
 * Checks the logger helpers on getLogger: debug and trace messages that are built only when their
 * level is on, brackets that log an opening line at once and a closing line when a lifetime ends,
 * and catch helpers that swallow ordinary failures but rethrow ProcessCanceledException.
 */
package com.jetbrains.rd.platform.util

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class LoggerTest {
  private val logger = getLogger<LoggerTest>()

  private fun stderrOf(action: () -> Unit): String {
    val saved = System.err
    val out = ByteArrayOutputStream()
    System.setErr(PrintStream(out, true))
    try { action() } finally { System.setErr(saved) }
    return out.toString()
  }

  @Test
  fun `lazy messages, brackets and caught failures`() {
    @Suppress("DEPRECATION")
    logger.debug { error("not built while debug is off") }
    @Suppress("DEPRECATION")
    logger.trace { error("not built while trace is off") }

    val lifetime = Lifetime.Eternal.createNested()
    // Only the info bracket and the second trace bracket print: debug is off, and the first trace
    // bracket runs before trace is enabled. Closing lines appear on terminate in reverse order of
    // registration, which gives open, shown, done, close.
    val log = stderrOf {
      logger.infoBracket(lifetime, "open", "close")
      logger.debugBracket(lifetime, "hidden", "hidden")
      logger.traceBracket(lifetime, { "shown" }, { "done" })
      logger.isTraceEnabled = true
      logger.traceBracket(lifetime, { "shown" }, { "done" })
      lifetime.terminate()
    }
    logger.isTraceEnabled = false
    // Everything up to "] " is the line prefix, so only the message texts are compared.
    assertEquals(listOf("open", "shown", "done", "close"), log.lines().filter { it.isNotBlank() }.map { it.substringAfter("] ") })

    @Suppress("DEPRECATION")
    assertNull(logger.catchAndLog<Int> { error("boom") })
    // catchWarn gives null when the block fails and the block's value when it succeeds.
    assertEquals(listOf(null, 1), listOf(logger.catchWarn("bad") { error("boom") }, logger.catchWarn { 1 }))
    // Cancellation is rethrown instead of being logged.
    assertFailsWith<ProcessCanceledException> { logger.catchWarn { throw ProcessCanceledException() } }
  }
}
