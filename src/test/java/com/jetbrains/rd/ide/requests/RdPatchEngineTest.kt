/*
 * Checks how the patch engine groups document edits into patches. Plain edits give one recorded
 * patch each. A bulk update gathers its edits into one patch and returns it instead of recording
 * it. An unknown operation holds its edits until its lifetime ends. JUnit builds a new instance
 * for each test, so every test starts with the text "abc" and no patches.
 */
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.editor.DocumentImpl
import com.jetbrains.rd.ide.document.RecordingPatchEngine
import com.jetbrains.rd.ide.document.runSuspend
import com.jetbrains.rd.ide.document.synchronizer
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.util.lifetime.isAlive
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RdPatchEngineTest {
  private val engine = RecordingPatchEngine()
  private val document = DocumentImpl("abc")
  /**
   * Ties the document to the engine; its documentId is what a bulk patch has to expect.
   */
  private val sync = synchronizer(document, engine)

  @Test
  fun `each change outside a bulk update is one patch`() {
    document.insertString(0, "1")
    document.insertString(0, "2")
    // Two inserts give two recorded patches of one change each, and a plain edit carries no
    // features.
    assertEquals(listOf(1, 1), engine.patches.map { it.changes.size })
    assertNull(engine.patches[0].features)
  }

  @Test
  fun `a bulk update gathers its changes into one patch`() {
    // runSuspend returns the patch from executeBulkUpdate; it goes to the caller, not to
    // engine.patches.
    val patch = runSuspend {
      engine.executeBulkUpdate {
        assertTrue(engine.bulkUpdateInProgress)
        repeat(3) { document.insertString(0, "x") }
      }
    }!!
    assertTrue(engine.patches.isEmpty())
    assertFalse(engine.bulkUpdateInProgress)
    assertEquals(3, patch.changes.size)
    assertEquals(listOf(sync.documentId), patch.expectedDocumentIds)
    assertEquals(listOf(RdDocumentVersion(0)), patch.expectedDocumentVersions)
    // The version moves from 0 to 3, one step for each of the three inserts in the bulk.
    assertEquals(listOf(RdDocumentVersion(3)), patch.updatedDocumentVersions)
    // A bulk update with no changes yields no patch.
    assertNull(runSuspend { engine.executeBulkUpdate { } })
  }

  @Test
  fun `an unknown operation sends what it gathered when its lifetime ends`() {
    val lifetime = engine.startUnknownOperation()
    document.insertString(0, "x")
    document.deleteString(0, 1)
    assertTrue(engine.patches.isEmpty())
    // Starting a bulk update ends the pending unknown operation, so its lifetime dies and its two
    // changes go out as one patch.
    runSuspend { engine.executeBulkUpdate { } }
    assertFalse(lifetime.isAlive)
    assertEquals(listOf(2), engine.patches.map { it.changes.size })

    engine.startUnknownOperation()
    document.insertString(0, "y")
    // dispose also flushes the open unknown operation, and any unknown operation started
    // afterwards is terminated from the outset.
    engine.dispose()
    assertEquals(listOf(2, 1), engine.patches.map { it.changes.size })
    assertFalse(engine.startUnknownOperation().isAlive)
  }
}
