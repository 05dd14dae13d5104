/*
 * Counts document versions and remembers the modification stamp of the last count, so callers
 * learn whether a new version reflects a real change.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.RdDocumentVersion

val initialDocVersion = RdDocumentVersion(0)

class DocumentVersionHolder(initialVersion: RdDocumentVersion = initialDocVersion) {
  var version: RdDocumentVersion = initialVersion
    private set
  var previousVersion: RdDocumentVersion = initialVersion
    private set
  private var lastModificationStamp: Long? = null

  // the new version must be logged unless the document is unchanged since the previous one
  fun incrementVersion(modificationStamp: Long): Boolean {
    // The first call always reports a change, since no stamp has been seen. The version rises by
    // one on every call, e.g. 3 becomes 4 with previousVersion 3.
    val changed = modificationStamp != lastModificationStamp
    lastModificationStamp = modificationStamp
    previousVersion = version
    version = RdDocumentVersion(version.value + 1)
    return changed
  }

  // Both versions drop to floor, and storing the stamp makes a following increment with the same
  // stamp report no change.
  fun resetVersion(floor: RdDocumentVersion, modificationStamp: Long) {
    previousVersion = floor
    version = floor
    lastModificationStamp = modificationStamp
  }
}
