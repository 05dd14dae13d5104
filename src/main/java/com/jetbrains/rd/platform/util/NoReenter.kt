package com.jetbrains.rd.platform.util

import java.util.Collections
import java.util.IdentityHashMap

private val running = ThreadLocal.withInitial { Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()) }

// Runs the action unless an action guarded by the same object is already running on this thread
fun Any.noReenter(action: () -> Unit) {
  val active = running.get()
  if (!active.add(this)) return
  try {
    action()
  } finally {
    active.remove(this)
  }
}
