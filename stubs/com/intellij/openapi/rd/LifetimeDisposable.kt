// Stand-in for the IDE platform's bridge from lifetimes to disposables.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination

fun Lifetime.createNestedDisposable(): Disposable {
  val disposable = Disposer.newDisposable()
  onTermination { Disposer.dispose(disposable) }
  return disposable
}
