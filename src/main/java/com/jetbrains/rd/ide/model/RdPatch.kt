/*
 * Step types that make up a patch, and the patch itself. A document change carries an edit as
 * offset, replaced and inserted text plus the document length before the edit, or a reset to a
 * full text with a version. A patch lists its steps with the document, editor and clipboard
 * versions it expects before and sets after.
 */
package com.jetbrains.rd.ide.model

interface RdPatchStep

abstract class RdDocumentChangeBase : RdPatchStep {
  abstract val documentId: RdDocumentId
}

enum class RdTextModificationKind {
  Neutral,
  LeftSide,
  RightSide
}

/**
 * oldDocumentLength is the length before this edit; documentText holds the full text only when the
 * sender included it.
 */
data class RdDocumentChange(
  val offset: Int,
  val oldText: String,
  val newText: String,
  val moveOffset: Int,
  val modificationKind: RdTextModificationKind,
  val oldDocumentLength: Int,
  val documentText: String?,
  override val documentId: RdDocumentId
) : RdDocumentChangeBase()

data class RdResetDocumentChange(val text: String, val version: RdDocumentVersion, override val documentId: RdDocumentId) : RdDocumentChangeBase()

abstract class RdEditorChange(val editorId: TextControlId) : RdPatchStep

interface RdTransparentEditorChange

interface RdFeatureStep : RdPatchStep

interface RdUIChange

abstract class RdClipboardChange : RdPatchStep

data class RdCaretStateSnapshot(val state: List<Int>, val editorId: TextControlId)

/**
 * Ids and versions are kept in separate lists, so nothing in this type pairs an id with its
 * version.
 */
data class RdPatch(
  val changes: List<RdPatchStep>,
  val features: List<RdPatchStep>?,
  val initialCaretStateHint: RdCaretStateSnapshot?,
  val disableCaretShiftOnWhitespace: Boolean,
  val expectedDocumentIds: List<RdDocumentId>,
  val updatedDocumentIds: List<RdDocumentId>,
  val expectedDocumentVersions: List<RdDocumentVersion>,
  val updatedDocumentVersions: List<RdDocumentVersion>,
  val expectedEditorIds: List<TextControlId>,
  val updatedEditorIds: List<TextControlId>,
  val expectedEditorVersions: List<RdEditorVersion>,
  val updatedEditorVersions: List<RdEditorVersion>,
  val expectedClipboardVersion: Int?,
  val updatedClipboardVersion: Int?
)
