/*
 * Test helpers for document synchronization: a patch engine that records patches instead of
 * sending them, a way to run a suspend block to the end on the calling thread, and a factory for a
 * synchronizer with a fresh model, version holder and log.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.requests.RdPatchEngine
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class RecordingPatchEngine : RdPatchEngine() {
  val patches = ArrayList<RdPatch>()
  override fun sendPatch(patch: RdPatch) { patches.add(patch) }
  /**
   * The editor is ignored and the overload without an editor does the work.
   */
  override suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch? = executeBulkUpdate(block)
  fun startUnknownOperation() = startBulkUpdateOnUnknownOperation("test")
}

fun <T> runSuspend(block: suspend () -> T): T {
  var result: Result<T>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  // Works only for blocks that finish without suspending; otherwise result is still null and the
  // !! throws.
  return result!!.getOrThrow()
}

fun synchronizer(document: Document, engine: RdPatchEngine, path: String = "/tmp/a.txt") =
  ProtocolDocumentSynchronizer(document, RdDocumentModel(), createDocumentId(path), DocumentVersionHolder(), DocumentLog(), engine, false, false)
