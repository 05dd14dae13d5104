// Stand-in for the IDE platform's document: text, length, modification stamp and edits that call its listeners.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.util.Disposer

interface Document {
  val text: String
  val textLength: Int
  val modificationStamp: Long
  var isWritable: Boolean
  fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
  fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
  fun setText(text: CharSequence) = replaceString(0, textLength, text)
  fun getLineNumber(offset: Int): Int
  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable)
}

class DocumentImpl(text: CharSequence) : Document {
  private val buffer = StringBuilder(text)
  private val listeners = ArrayList<DocumentListener>()

  override val text: String get() = buffer.toString()
  override val textLength: Int get() = buffer.length
  override var modificationStamp: Long = 0
    private set
  override var isWritable: Boolean = true

  /**
   * Edits go through even when isWritable is false and outside a write action, where the
   * platform's DocumentImpl refuses both.
   */
  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    val event = DocumentEvent(this, startOffset, buffer.substring(startOffset, endOffset), s.toString())
    val ordered = listeners.sortedBy { (it as? PrioritizedDocumentListener)?.getPriority() ?: Int.MAX_VALUE }
    ordered.forEach { it.beforeDocumentChange(event) }
    buffer.replace(startOffset, endOffset, s.toString())
    modificationStamp++
    ordered.forEach { it.documentChanged(event) }
  }

  override fun getLineNumber(offset: Int): Int = (0 until offset).count { buffer[it] == '\n' }

  override fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }
}
