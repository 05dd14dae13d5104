/*
 * Contract for keeping a platform document in step with its protocol model: the document id and
 * model, flags for receiving a change and for sandbox mode, and read and reset access to the
 * current version.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel

interface DocumentSynchronizer {
  val modelDocument: RdDocumentModel
  val documentId: RdDocumentId
  fun isReceivingChange(): Boolean
  fun isSandbox(): Boolean
  fun getVersion(): AbstractDocumentVersion
  fun resetVersion(floor: AbstractDocumentVersion)
}
