// Stand-in for the IDE platform's document events and listeners.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence) {
  val oldLength: Int get() = oldFragment.length
  val newLength: Int get() = newFragment.length
  /**
   * Always the change offset here, whereas the platform gives the destination offset for events
   * that move text.
   */
  val moveOffset: Int get() = offset
}

interface DocumentListener {
  fun beforeDocumentChange(event: DocumentEvent) {}
  fun documentChanged(event: DocumentEvent) {}
}
