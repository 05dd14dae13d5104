// Stand-in for the IDE platform's merging update queue: updates queued within the merging span run once, on the event dispatch thread, the last of each identity.
package com.intellij.util.ui.update

import javax.swing.JComponent
import javax.swing.Timer

abstract class Update(val identity: Any) : Runnable

open class MergingUpdateQueue(val name: String, mergingTimeSpan: Int, val isActive: Boolean, modalityStateComponent: JComponent?) {
  private val pending = LinkedHashMap<Any, Update>()
  private val timer = Timer(mergingTimeSpan) { flush() }.apply { isRepeats = false }

  fun queue(update: Update) {
    synchronized(pending) { pending[update.identity] = update }
    if (isActive && !timer.isRunning) timer.start()
  }

  fun flush() {
    val updates = synchronized(pending) { pending.values.toList().also { pending.clear() } }
    updates.forEach { it.run() }
  }
}
