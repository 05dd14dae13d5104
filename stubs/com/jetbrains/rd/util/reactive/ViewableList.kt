// Stand-in for the reactive library's viewable lists: a mutable list that reports adds, removes and updates.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

enum class AddRemove { Add, Remove }

interface IViewableList<T : Any> : List<T>, ISource<IViewableList.Event<T>> {
  sealed class Event<T>(val index: Int) {
    class Add<T>(index: Int, val newValue: T) : Event<T>(index)
    class Update<T>(index: Int, val oldValue: T, val newValue: T) : Event<T>(index)
    class Remove<T>(index: Int, val oldValue: T) : Event<T>(index)
  }

  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) = advise(lifetime) { e ->
    when (e) {
      is Event.Add -> handler(AddRemove.Add, e.index, e.newValue)
      is Event.Remove -> handler(AddRemove.Remove, e.index, e.oldValue)
      is Event.Update -> {
        handler(AddRemove.Remove, e.index, e.oldValue)
        handler(AddRemove.Add, e.index, e.newValue)
      }
    }
  }
}

class ViewableList<T : Any>(private val storage: MutableList<T> = ArrayList()) : AbstractMutableList<T>(), IViewableList<T> {
  private val changes = Signal<IViewableList.Event<T>>()

  override val size: Int get() = storage.size
  override fun get(index: Int): T = storage[index]

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    changes.fire(IViewableList.Event.Add(index, element))
  }

  override fun removeAt(index: Int): T {
    val old = storage.removeAt(index)
    changes.fire(IViewableList.Event.Remove(index, old))
    return old
  }

  override fun set(index: Int, element: T): T {
    val old = storage.set(index, element)
    if (old != element) changes.fire(IViewableList.Event.Update(index, old, element))
    return old
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    changes.advise(lifetime, handler)
    storage.toList().forEachIndexed { i, v -> handler(IViewableList.Event.Add(i, v)) }
  }
}
