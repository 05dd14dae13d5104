// Stand-in for the IDE platform's application: the dispatch thread check and write actions on one process-wide lock.
package com.intellij.openapi.application

import javax.swing.SwingUtilities

open class Application {
  private val writeLock = Any()

  val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()

  fun assertIsDispatchThread() = check(isDispatchThread) { "Access is allowed from the event dispatch thread only" }

  fun <T> runWriteAction(action: () -> T): T = synchronized(writeLock) { action() }

  fun invokeLater(runnable: Runnable, state: ModalityState) = SwingUtilities.invokeLater(runnable)
}

object ApplicationManager {
  private val application = Application()
  @JvmStatic
  fun getApplication(): Application = application
}
