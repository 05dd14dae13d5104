/*
 * Tests how a document synchronizer logs, sends, shifts and receives changes, with a patch engine
 * that only records. Local edits become versioned patches and log entries, offsets from old
 * versions are mapped forward through the log, and changes from the other side are applied to the
 * document without producing patches.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.platform.Range
import org.junit.jupiter.api.Test
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ProtocolDocumentSynchronizerTest {
  private val engine = RecordingPatchEngine()

  @Test
  fun `document log keeps changes by version`() {
    // A fresh log starts at initialDocVersion and rejects duplicates. After raising the known
    // version to 2 and rolling back to 2, only version 2 remains.
    val log = DocumentLog()
    assertEquals(initialDocVersion, log.lastKnownVersion)
    val change = RdResetDocumentChange("", RdDocumentVersion(1), createDocumentId("/a"))
    (1..3).forEach { log.put(RdDocumentVersion(it), change) }
    assertFailsWith<IllegalArgumentException> { log.put(RdDocumentVersion(2), change) }
    log.updateLastKnownVersion(RdDocumentVersion(2))
    log.rollbackHistoryToVersion(RdDocumentVersion(2))
    assertEquals(listOf(RdDocumentVersion(2)), log.map { it.key })
  }

  @Test
  fun `local edits are logged and sent as patches`() {
    val document = DocumentImpl("hello")
    val sync = synchronizer(document, engine)
    // The initial send is a reset change holding the whole text, at version 1.
    sync.sendInitialTextChange()
    document.insertString(5, " world")

    assertEquals(2, engine.patches.size)
    assertIs<RdResetDocumentChange>(engine.patches[0].changes.single())
    val change = engine.patches[1].changes.single() as RdDocumentChange
    // Inserting at offset 5 yields one change with empty old text and the inserted text; it is
    // sent as moving version 1 to 2 and logged under version 2.
    assertEquals(RdDocumentChange(5, "", " world", 5, RdTextModificationKind.Neutral, 5, null, sync.documentId), change)
    assertEquals(listOf(RdDocumentVersion(1)), engine.patches[1].expectedDocumentVersions)
    assertEquals(listOf(RdDocumentVersion(2)), engine.patches[1].updatedDocumentVersions)
    assertEquals(change, sync.documentLog.getChange(RdDocumentVersion(2)))

    // Resetting to version 1 also drops the log entry for version 2.
    sync.resetVersion(RdDocumentVersion(1))
    assertEquals(RdDocumentVersion(1), sync.getVersion())
    assertNull(sync.documentLog.getChange(RdDocumentVersion(2)))
  }

  @Test
  fun `offsets and ranges of an old version follow the logged changes`() {
    val document = DocumentImpl("hello world")
    val sync = synchronizer(document, engine)
    sync.sendInitialTextChange()
    val shifter = DocumentLogRangeShifter(sync)
    val v1 = sync.getVersion()
    // The text goes from "hello world" to ">>hello world", then "el" at 3..5 is removed, leaving
    // ">>hlo world".
    document.insertString(0, ">>")
    document.deleteString(3, 5)

    // Offset 8 moves to 10 after the insert and back to 8 after the two-character deletion before
    // it.
    assertEquals(8, shifter.shiftOnePoint(v1, 8, false))
    // Offset 2 becomes 4, which is inside the deleted 3..5, so with the flag set the result is -1.
    // A version that is not in the log also gives -1.
    assertEquals(-1, shifter.shiftOnePoint(v1, 2, true))
    assertEquals(-1, shifter.shiftOnePoint(RdDocumentVersion(42), 8, false))
    // "world" at 6..11 shifts by +2 and then -2 and ends where it started; "hello" at 0..5 becomes
    // 2..7, then loses two characters inside it, giving 2..5.
    assertEquals(Range(6, 11), shifter.shiftRange(v1, Range(6, 11), false, false, false))
    assertEquals(Range(2, 5), shifter.shiftRange(v1, Range(0, 5), false, false, false))
    // The same range with the first flag set comes back invalid, and so does 2..5, whose start
    // lands at 4, inside the deleted text.
    assertEquals(Range.invalidRange, shifter.shiftRange(v1, Range(0, 5), true, false, false))
    assertEquals(Range.invalidRange, shifter.shiftRange(v1, Range(2, 5), false, false, false))
    // A second initial send keeps the v1 mapping, but a reset logged at version 9 breaks it:
    // points then give -1 and ranges give invalidRange.
    sync.sendInitialTextChange()
    assertEquals(8, shifter.shiftOnePoint(v1, 8, false))
    sync.documentLog.put(RdDocumentVersion(9), RdResetDocumentChange(document.text, RdDocumentVersion(9), sync.documentId))
    assertEquals(-1, shifter.shiftOnePoint(v1, 8, false))
    assertEquals(Range.invalidRange, shifter.shiftRange(v1, Range(0, 5), false, false, false))
  }

  @Test
  fun `backend changes are applied to the file's document without being sent back`() {
    val file = File.createTempFile("doc", ".txt").apply { writeText("hello"); deleteOnExit() }
    val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(file.path)!!)!!
    // Backed by a real file, so the received change goes through the file's document.
    val sync = synchronizer(document, engine, file.path)

    // The change replaces "hello" at 0 with "HELLO!", moves the version to 1 and sends nothing
    // back.
    sync.receiveDocumentChange(RdDocumentChange(0, "hello", "HELLO!", 0, RdTextModificationKind.Neutral, 5, null, sync.documentId))
    assertEquals("HELLO!", document.text)
    assertEquals(RdDocumentVersion(1), sync.getVersion())
    assertTrue(engine.patches.isEmpty())

    // This change is expected to throw, and so is a reset on the read-only document; the text
    // stays "HELLO!" after both.
    assertFailsWith<IllegalStateException> {
      sync.receiveDocumentChange(RdDocumentChange(0, "", "x", 0, RdTextModificationKind.Neutral, 5, null, sync.documentId))
    }
    document.isWritable = false
    assertFailsWith<IllegalStateException> { sync.receiveDocumentChange(RdResetDocumentChange("ro", RdDocumentVersion(9), sync.documentId)) }
    assertEquals("HELLO!", document.text)
  }
}
