// Stand-in for the IDE platform's event dispatch thread helpers and modality states.
package com.intellij.openapi.application

import javax.swing.SwingUtilities

class ModalityState private constructor() {
  companion object {
    private val default = ModalityState()

    fun defaultModalityState(): ModalityState = default
  }
}

fun runInEdt(runnable: () -> Unit) {
  if (SwingUtilities.isEventDispatchThread()) runnable() else SwingUtilities.invokeLater(runnable)
}
