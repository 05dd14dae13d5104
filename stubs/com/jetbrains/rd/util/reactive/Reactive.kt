// Stand-in for the reactive library's sources, signals and properties.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

open class Signal<T> : ISignal<T> {
  private val handlers = ArrayList<(T) -> Unit>()

  override fun fire(value: T) {
    for (handler in handlers.toList()) handler(value)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }
}

fun ISignal<Unit>.fire() = fire(Unit)

fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val nested = lifetime.createNested()
  advise(nested) {
    nested.terminate()
    handler(it)
  }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) = advise(lifetime) { if (it != null) handler(it) }

// each value gets a lifetime of its own, ended when the next value comes
private fun <T> ISource<T>.viewValues(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  val nested = lifetime.createNested()
  var current = nested.createNested()
  advise(nested) {
    current.terminate()
    current = nested.createNested()
    handler(current, it)
  }
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) = viewValues(lifetime, handler)
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) { value = newValue }
}

open class Property<T>(initial: T) : IProperty<T> {
  override val change = Signal<T>()
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      change.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) =
  view(lifetime) { lt, v -> if (v != null) handler(lt, v) }

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

open class OptProperty<T : Any>() : IOptProperty<T> {
  constructor(initial: T) : this() { set(initial) }

  override val change = Signal<T>()
  final override var valueOrNull: T? = null
    private set
  val value: T get() = valueOrThrow

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

val <T : Any> IOptPropertyView<T>.hasValue: Boolean get() = valueOrNull != null
fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default
val <T : Any> IOptPropertyView<T>.valueOrThrow: T get() = valueOrNull ?: throw IllegalStateException("No value")
