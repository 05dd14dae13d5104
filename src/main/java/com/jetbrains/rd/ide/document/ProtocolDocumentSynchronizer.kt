/*
 * Keeps an IntelliJ document and a protocol document model in step in both directions. Local edits
 * reach documentChanged, which bumps the version in versionHolder, records the change in
 * documentLog and passes it to the patch engine along with the previous and current versions.
 * Incoming changes enter through receiveDocumentChange, which sets a flag while it writes, so the
 * listener callback still bumps the version but sends nothing back. resetVersion rolls both the
 * version and the log back to a floor.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.util.application
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.requests.RdPatchEngine

class ProtocolDocumentSynchronizer(val document: Document, override val modelDocument: RdDocumentModel, override val documentId: RdDocumentId,
                                   private val versionHolder: DocumentVersionHolder, val documentLog: DocumentLog, private val engine: RdPatchEngine, private val sendDocumentText: Boolean, private val forceWrite: Boolean)
    : PrioritizedDocumentListener, Disposable, DocumentSynchronizer {
    /**
     * Set only while receiveDocumentChange applies an incoming change.
     */
    private var backendUpdateInProgressMarker = false
    private val logger: Logger = Logger.getInstance("${javaClass.name}#${debugId}${documentId.createLogCategory()}")

    init {
        // debugId is shared by all instances and only makes each logger's category distinct; the
        // listener is registered with this object as its parent disposable.
        debugId++
        this.document.addDocumentListener(this, this)
    }

    override fun getPriority(): Int = 39

    override fun isReceivingChange(): Boolean {
        application.assertIsDispatchThread()

        return backendUpdateInProgressMarker
    }

    override fun isSandbox(): Boolean = modelDocument.sandboxInfo != null
    override fun getVersion(): RdDocumentVersion = versionHolder.version

    override fun resetVersion(floor: AbstractDocumentVersion) {
        // The cast requires the floor to be an RdDocumentVersion; any other subtype throws
        // ClassCastException.
        versionHolder.resetVersion(floor as RdDocumentVersion, document.modificationStamp)
        documentLog.rollbackHistoryToVersion(floor)
    }

    override fun beforeDocumentChange(event: DocumentEvent) {}

    override fun documentChanged(event: DocumentEvent) {
        // Incoming edits advance the version too, so it counts every edit before the early return.
        versionHolder.incrementVersion(document.modificationStamp)

        // changes applied from the backend are not sent back
        if (backendUpdateInProgressMarker) return

        if (logger.isTraceEnabled) {
            logger.trace("documentChanged: offset=${event.offset}, new=${event.newFragment.escape()}, old=${event.oldFragment.escape()}")
        }

        val changeVersion = versionHolder.version
        // A change already logged for this version is resent as it is; otherwise one is built from
        // the event and stored under that version.
        val changeToSend = documentLog.getChange(changeVersion) ?: documentId.toRdDocumentChange(event, sendDocumentText).also {
            documentLog.put(changeVersion, it)
        }
        engine.sendDocumentChange(changeToSend, versionHolder.previousVersion, versionHolder.version)
    }

    private fun CharSequence.escape(): String = this.toString()
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    fun sendInitialTextChange() {
        // The result of incrementVersion decides whether the reset change is logged.
        val shouldLog = versionHolder.incrementVersion(document.modificationStamp)

        val changeToSend = RdResetDocumentChange(document.text, versionHolder.version, documentId)

        if (shouldLog) {
            documentLog.put(versionHolder.version, changeToSend)
        }

        engine.sendDocumentChange(changeToSend, versionHolder.previousVersion, versionHolder.version)
    }

    fun receiveDocumentChange(change: RdDocumentChangeBase) {
        try {
            backendUpdateInProgressMarker = true
            if (change is RdDocumentChange) {
                // A length mismatch means the change was built against other text; check throws
                // before any write, and finally still clears the flag.
                check(document.textLength == change.oldDocumentLength) { "Document length is incorrect expected: ${change.oldDocumentLength}, actual: ${document.textLength}" }
            }
            application.runWriteAction {
                if (!forceWrite) {
                    change.toDocumentUpdate().runInCommand().run()
                } else {
                    change.toDocumentUpdate().runInWriteCommandForcefully().run()
                }
            }
        } finally {
            backendUpdateInProgressMarker = false
        }
    }

    override fun dispose() {
        if (logger.isTraceEnabled) {
            logger.trace("dispose")
        }
    }

    companion object {
        private var debugId = 0
    }
}
