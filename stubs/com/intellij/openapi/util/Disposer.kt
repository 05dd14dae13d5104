// Stand-in for the IDE platform's disposer: a tree of disposables, children disposed before their parent.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  fun register(parent: Disposable, child: Disposable) {
    // The child is disposed at once if the parent is already disposed, where the platform throws
    // instead.
    if (isDisposed(parent)) dispose(child) else children.getOrPut(parent) { ArrayList() }.add(child)
  }

  fun isDisposed(disposable: Disposable): Boolean = disposable in disposed

  fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }

  fun dispose(disposable: Disposable) {
    if (!disposed.add(disposable)) return
    children.remove(disposable)?.asReversed()?.forEach { dispose(it) }
    children.values.forEach { it.remove(disposable) }
    disposable.dispose()
  }
}
