package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.RdDocumentVersion

val initialDocVersion = RdDocumentVersion(0)

class DocumentVersionHolder(initialVersion: RdDocumentVersion = initialDocVersion) {
  var version: RdDocumentVersion = initialVersion
    private set
  var previousVersion: RdDocumentVersion = initialVersion
    private set
  private var lastModificationStamp: Long? = null

  // a new version is made, and must be logged, only when the document has changed since the last one
  fun incrementVersion(modificationStamp: Long): Boolean {
    if (modificationStamp == lastModificationStamp) return false
    lastModificationStamp = modificationStamp
    previousVersion = version
    version = RdDocumentVersion(version.value + 1)
    return true
  }

  fun resetVersion(floor: RdDocumentVersion, modificationStamp: Long) {
    previousVersion = floor
    version = floor
    lastModificationStamp = modificationStamp
  }
}
