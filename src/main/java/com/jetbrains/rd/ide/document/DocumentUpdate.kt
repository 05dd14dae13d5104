package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdFileDocumentId
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind

/**
 * The document already holds the edit, so the old length is rebuilt: a 22-character document after
 * inserting 9 characters over nothing was 22 - 9 + 0 = 13 long. The full text is attached only
 * when sendDocumentText is true.
 */
fun RdDocumentId.toRdDocumentChange(event: DocumentEvent, sendDocumentText: Boolean): RdDocumentChange =
  RdDocumentChange(event.offset, event.oldFragment.toString(), event.newFragment.toString(), event.moveOffset,
                   RdTextModificationKind.Neutral, event.document.textLength - event.newLength + event.oldLength,
                   if (sendDocumentText) event.document.text else null, this)

class DocumentUpdate(private val document: Document, private val change: RdDocumentChangeBase) {
  // A change replaces oldText.length characters starting at offset with newText, and a reset
  // replaces the whole text; any other change type throws.
  private fun apply() = when (change) {
    is RdDocumentChange -> document.replaceString(change.offset, change.offset + change.oldText.length, change.newText)
    is RdResetDocumentChange -> document.setText(change.text)
    else -> error(change)
  }

  fun runInCommand() = Runnable {
    // Fails before any edit if the document is read-only.
    check(document.isWritable) { "Document of ${change.documentId.toDebugString()} is read-only" }
    apply()
  }

  // Skips the writability check.
  fun runInWriteCommandForcefully() = Runnable { apply() }
}

fun RdDocumentChangeBase.toDocumentUpdate(): DocumentUpdate {
  // Only file-based ids resolve; each missing step, whether id kind, file or document, throws with
  // the id in the message.
  val id = documentId as? RdFileDocumentId ?: error("No document for ${documentId.toDebugString()}")
  val file = VirtualFileManager.getInstance().findFileByUrl(id.url()) ?: error("No file for ${id.toDebugString()}")
  val document = FileDocumentManager.getInstance().getDocument(file) ?: error("No document for ${id.toDebugString()}")
  return DocumentUpdate(document, this)
}
