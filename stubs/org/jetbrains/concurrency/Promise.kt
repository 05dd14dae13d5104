// Stand-in for the IDE platform's promises: a value or an error, set once and handed to every handler, added before or after.
package org.jetbrains.concurrency

import java.util.concurrent.CancellationException

interface Promise<T> {
  fun onSuccess(handler: (T) -> Unit): Promise<T>
  fun onError(handler: (Throwable) -> Unit): Promise<T>
  fun onProcessed(handler: (T?) -> Unit): Promise<T>
  fun <R> thenAsync(handler: (T) -> Promise<R>): Promise<R>
}

@Suppress("UNCHECKED_CAST")
open class AsyncPromise<T> : Promise<T> {
  private var done = false
  private var result: T? = null
  private var error: Throwable? = null
  private val pending = ArrayList<() -> Unit>()

  fun setResult(value: T) = complete(value, null)
  fun setError(error: Throwable) = complete(null, error)
  fun cancel() = complete(null, CancellationException())

  private fun complete(value: T?, e: Throwable?): Boolean {
    val handlers = synchronized(this) {
      if (done) return false
      done = true
      result = value
      error = e
      pending.toList().also { pending.clear() }
    }
    // A handler that throws here escapes setResult, setError or cancel, and the handlers after it
    // never run, whereas the platform's promise keeps a handler's exception from reaching the code
    // that completes it.
    handlers.forEach { it() }
    return true
  }

  private fun whenDone(action: () -> Unit): AsyncPromise<T> {
    synchronized(this) {
      if (!done) {
        pending.add(action)
        return this
      }
    }
    action()
    return this
  }

  override fun onSuccess(handler: (T) -> Unit) = whenDone { if (error == null) handler(result as T) }

  override fun onError(handler: (Throwable) -> Unit) = whenDone { error?.let(handler) }

  override fun onProcessed(handler: (T?) -> Unit) = whenDone { handler(if (error == null) result else null) }

  override fun <R> thenAsync(handler: (T) -> Promise<R>): Promise<R> {
    val next = AsyncPromise<R>()
    whenDone {
      val e = error
      if (e != null) next.setError(e)
      else try {
        handler(result as T).onSuccess { next.setResult(it) }.onError { next.setError(it) }
      }
      catch (t: Throwable) {
        next.setError(t)
      }
    }
    return next
  }
}

object Promises {
  fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise<T>().apply { setResult(value) }
  fun resolvedPromise(): Promise<Unit> = resolvedPromise(Unit)
  fun <T> cancelledPromise(): Promise<T> = AsyncPromise<T>().apply { cancel() }
}

fun <T> resolvedPromise(value: T): Promise<T> = Promises.resolvedPromise(value)

fun <T> cancelledPromise(): Promise<T> = Promises.cancelledPromise()
