// Stand-in for the reactive library's lifetimes: nested scopes whose termination actions run in reverse order.
package com.jetbrains.rd.util.lifetime

open class Lifetime internal constructor() {
  private val actions = ArrayList<() -> Unit>()
  internal var terminated = false
    private set

  internal fun add(action: () -> Unit): Boolean {
    if (terminated) return false
    actions.add(action)
    return true
  }

  internal fun doTerminate() {
    if (terminated) return
    terminated = true
    // There is no locking here, and an action that throws stops the rest; the library's lifetimes
    // are thread-safe and log a throwing action before going on.
    for (action in actions.asReversed().toList()) action()
    actions.clear()
  }

  fun <T> bracket(opening: () -> T, terminationAction: () -> Unit): T {
    val result = opening()
    onTermination(terminationAction)
    return result
  }

  fun createNested(): LifetimeDefinition {
    val nested = LifetimeDefinition()
    if (!add { nested.terminate() }) nested.terminate()
    return nested
  }

  companion object {
    val Eternal: Lifetime = LifetimeDefinition()
    val Terminated: Lifetime = LifetimeDefinition().apply { terminate() }
  }
}

class LifetimeDefinition : Lifetime() {
  val lifetime: Lifetime get() = this
  fun terminate() = doTerminate()
}

val Lifetime.isAlive: Boolean get() = !terminated
val Lifetime.isNotAlive: Boolean get() = terminated

fun Lifetime.onTermination(action: () -> Unit) {
  if (!add(action)) action()
}

class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition = LifetimeDefinition().apply { terminate() }

  val isTerminated: Boolean get() = current.terminated

  fun next(): Lifetime {
    terminateCurrent()
    current = parent.createNested()
    return current
  }

  fun terminateCurrent() = current.terminate()
}
