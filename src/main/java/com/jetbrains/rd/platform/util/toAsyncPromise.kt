/*
 * Adapts an rd task to an AsyncPromise. The task's success sets the promise's result, a fault sets
 * its error, and cancellation cancels it; terminating the given lifetime also cancels the promise.
 */
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.framework.impl.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import org.jetbrains.concurrency.AsyncPromise

fun <T> RdTask<T>.toAsyncPromise(lifetime: Lifetime): AsyncPromise<T> {
  val promise = AsyncPromise<T>()
  lifetime.onTermination { promise.cancel() }
  // The result subscription uses the same lifetime, so no result is forwarded after termination.
  result.advise(lifetime) {
    when (it) {
      is RdTaskResult.Success -> promise.setResult(it.value)
      is RdTaskResult.Fault -> promise.setError(it.error)
      is RdTaskResult.Cancelled -> promise.cancel()
    }
  }
  return promise
}
