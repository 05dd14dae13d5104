package com.jetbrains.rd.example

import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.document.DocumentLog
import com.jetbrains.rd.ide.document.DocumentLogRangeShifter
import com.jetbrains.rd.ide.document.DocumentVersionHolder
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.ide.document.createDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.requests.RdPatchEngine
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class PrintingPatchEngine : RdPatchEngine() {
  override fun sendPatch(patch: RdPatch) {
    println("patch sent: ${patch.changes.toString().replace("\n", "\\n")} ${patch.expectedDocumentVersions} -> ${patch.updatedDocumentVersions}")
  }

  override suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch? = executeBulkUpdate(block)
}

fun main() {
  val engine = PrintingPatchEngine()
  val document = DocumentImpl("fun main() {}")
  val synchronizer = ProtocolDocumentSynchronizer(document, RdDocumentModel(), createDocumentId("/src/Main.kt"),
                                                  DocumentVersionHolder(), DocumentLog(), engine, false, false)
  synchronizer.sendInitialTextChange()
  val initial = synchronizer.getVersion()
  document.insertString(0, "// hello\n")

  var bulk: RdPatch? = null
  suspend {
    engine.executeBulkUpdate {
      document.insertString(document.textLength, "\n")
      document.replaceString(13, 17, "start")
    }
  }.startCoroutine(Continuation(EmptyCoroutineContext) { bulk = it.getOrThrow() })
  println("bulk patch: ${bulk?.changes?.size} changes ${bulk?.expectedDocumentVersions} -> ${bulk?.updatedDocumentVersions}")
  println("text now: ${document.text.replace("\n", "\\n")}")
  println("offset 11 of version ${initial.value} is now at ${DocumentLogRangeShifter(synchronizer).shiftOnePoint(initial, 11, false)}")
}
