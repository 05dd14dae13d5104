/*
 * Collects the steps of one patch and the version bookkeeping around them, then turns both into an
 * RdPatch. Pushed steps go into two ordered lists: feature steps and ordinary change steps. For
 * each document, editor and the clipboard, the builder keeps the first old version it sees as the
 * expected one and the latest new version as the updated one. The whitespace caret-shift flag is
 * read only from an editor set by pushInitialSelectionHintAndEditorVersion, so that call must come
 * before document steps for the flag to take effect.
 */
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.editor.createModelCaretState
import com.jetbrains.rd.ide.model.RdCaretStateSnapshot
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdFeatureStep
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchStep
import com.jetbrains.rd.ide.model.RdTransparentEditorChange
import com.jetbrains.rd.ide.model.TextControlId

class PatchBuilder {
  private val changes = mutableListOf<RdPatchStep>()
  private val features = mutableListOf<RdPatchStep>()

  /**
   * Filled with putIfAbsent, so each id keeps the version from its first push.
   */
  private val expectedDocumentVersions = mutableMapOf<RdDocumentId, RdDocumentVersion>()
  private val expectedEditorVersions = mutableMapOf<TextControlId, RdEditorVersion>()

  /**
   * Overwritten on each changing push, so the last new version wins: document steps 3→4 then 4→5
   * leave expected 3 and updated 5.
   */
  private val updatedEditorVersions = mutableMapOf<TextControlId, RdEditorVersion>()
  private val updatedDocumentVersions = mutableMapOf<RdDocumentId, RdDocumentVersion>()

  /**
   * Replaced on each call of pushInitialSelectionHintAndEditorVersion, so the last call wins.
   */
  private var initialCaretStateHint: RdCaretStateSnapshot? = null

  /**
   * Set only while still null, so it holds the old version from the first clipboard push.
   */
  private var expectedClipboardVersion: Int? = null
  /**
   * Set only when a push changes the version, so a later unchanged push keeps the earlier value.
   */
  private var updatedClipboardVersion: Int? = null

  // editor whose whitespace caret-shift flag is read when a document step is pushed
  private var primaryEditor: Editor? = null
  private var disableCaretShiftOnWhitespace = false

  fun build(): RdPatch? {
    // nothing has been pushed at all
    if (this.changes.isEmpty() && this.features.isEmpty()) {
      return null
    }

    // mutableMapOf keeps insertion order, so each map's key list and value list line up by index.
    return RdPatch(this.changes,
                   features.ifEmpty { null },
                   initialCaretStateHint,
                   disableCaretShiftOnWhitespace,
                   expectedDocumentVersions.keys.toList(),
                   updatedDocumentVersions.keys.toList(),
                   expectedDocumentVersions.values.toList(),
                   updatedDocumentVersions.values.toList(),
                   expectedEditorVersions.keys.toList(),
                   updatedEditorVersions.keys.toList(),
                   expectedEditorVersions.values.toList(),
                   updatedEditorVersions.values.toList(),
                   expectedClipboardVersion,
                   updatedClipboardVersion)
  }

  fun pushInitialSelectionHintAndEditorVersion(editorId: TextControlId,
                                               editor: Editor,
                                               editorVersion: RdEditorVersion,
                                               documentVersion: RdDocumentVersion) {
    primaryEditor = editor
    val caretModel = editor.caretModel
    val state = createModelCaretState(caretModel)
    expectedEditorVersions.putIfAbsent(editorId, editorVersion)
    expectedDocumentVersions.putIfAbsent(editorId.documentId, documentVersion)
    // Records the caret state as it is now, before any step of this patch is applied.
    initialCaretStateHint = RdCaretStateSnapshot(state, editorId)
  }

  fun pushEditorStep(step: RdEditorChange, oldVersion: RdEditorVersion, newVersion: RdEditorVersion,
                     documentVersion: RdDocumentVersion): PatchBuilder {
    val editorId = step.editorId
    expectedEditorVersions.putIfAbsent(editorId, oldVersion)
    expectedDocumentVersions.putIfAbsent(editorId.documentId, documentVersion)

    // Equal versions mean the step leaves the editor unchanged; a transparent step must always
    // have equal versions.
    if (oldVersion != newVersion) {
      require(step !is RdTransparentEditorChange) { "expected old version only for non-changed steps (implements RdTransparentEditorChange)" }
      updatedEditorVersions[editorId] = newVersion
    }

    // Feature steps are kept apart from ordinary changes in build's output.
    if (step is RdFeatureStep) {
      pushFeatureStep(step)
    }
    else {
      pushChangeStep(step)
    }

    return this
  }

  fun pushDocumentStep(step: RdDocumentChangeBase, oldVersion: RdDocumentVersion, newVersion: RdDocumentVersion): PatchBuilder {
    // A document step must always move the version forward.
    require(oldVersion != newVersion) { "expected old version for changed steps, use transparent step if step is for notification only" }

    // Read again on each document step; it falls back to false when no primary editor has been
    // set.
    disableCaretShiftOnWhitespace = primaryEditor?.getUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION) ?: false

    val documentId = step.documentId
    expectedDocumentVersions.putIfAbsent(documentId, oldVersion)
    updatedDocumentVersions[documentId] = newVersion

    pushChangeStep(step)

    return this
  }

  fun pushClipboardChange(change: RdClipboardChange, oldVersion: Int, newVersion: Int): PatchBuilder {
    if (expectedClipboardVersion == null) expectedClipboardVersion = oldVersion
    if (oldVersion != newVersion) updatedClipboardVersion = newVersion

    pushChangeStep(change)
    return this

  }

  fun pushFeatureStep(change: RdPatchStep) {
    features.add(change)
  }

  fun pushChangeStep(step: RdPatchStep) {
    changes.add(step)
  }
}
