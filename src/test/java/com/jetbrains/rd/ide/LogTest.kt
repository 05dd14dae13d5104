/*
 * Checks the ordering and trimming rules of Log, using integer versions as keys.
 */
package com.jetbrains.rd.ide

import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull

class LogTest {
  @Test
  fun `keeps values in version order and trims history both ways`() {
    val log = Log<Int, String>("test", 0)
    log.put(3, "c")
    log.put(1, "a")
    log.put(2, "b")
    assertFailsWith<IllegalArgumentException> { log.put(2, "again") }
    // Entries put out of order iterate in key order, and a key that is already present is
    // rejected.
    assertEquals(listOf(1, 2, 3), log.map { it.key })
    assertEquals("b", log.getValue(2))

    // Raising the known version drops older entries, while a lower value leaves the known version
    // unchanged.
    log.updateLastKnownVersion(2)
    assertFalse(1 in log)
    assertEquals(2, log.lastKnownVersion)
    log.updateLastKnownVersion(1)
    assertEquals(2, log.lastKnownVersion)

    // Rollback drops entries newer than the given version.
    log.rollbackHistoryToVersion(2)
    assertNull(log.getValue(3))
    assertEquals(listOf("b"), log.map { it.value })
  }
}
