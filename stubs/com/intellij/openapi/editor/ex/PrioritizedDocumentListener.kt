// Stand-in for the IDE platform's document listener that is called in order of its priority.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.event.DocumentListener

interface PrioritizedDocumentListener : DocumentListener {
  fun getPriority(): Int
}
