/*
 * Document identities and the document model. The ids are data classes, so two ids with the same
 * fields are equal and hash alike. The model holds an extension list, empty by default, and
 * optional sandbox info.
 */
package com.jetbrains.rd.ide.model

interface RdDocumentId

interface RdFileDocumentId : RdDocumentId {
  val filePath: String
  val protocol: String
}

data class RdFileDocumentIdImpl(override val filePath: String, override val protocol: String) : RdFileDocumentId

data class RdAbstractDocumentId(val descriptor: String) : RdDocumentId

data class RdDocumentIdWithFileId(val fileId: Any) : RdDocumentId

data class RdFileIdOld(val protocol: String, val path: String)

open class DocumentExtension(val key: String)

class RdDocumentModel(val extensions: List<DocumentExtension> = emptyList(), val sandboxInfo: Any? = null)

data class TextControlId(val documentId: RdDocumentId, val editorName: String)

data class RdEditorVersion(val value: Int)
