// Stand-in for the protocol library's tasks and calls: a task ends once (value, fault or cancellation); starting a call runs its handler.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.hasValue

sealed class RdTaskResult<out T> {
  class Success<T>(val value: T) : RdTaskResult<T>()
  class Fault(val error: Throwable) : RdTaskResult<Nothing>()
  object Cancelled : RdTaskResult<Nothing>()
}

class RdTask<T> {
  val result = OptProperty<RdTaskResult<T>>()

  fun set(value: T) = complete(RdTaskResult.Success(value))
  fun fault(error: Throwable) = complete(RdTaskResult.Fault(error))
  fun cancel() = complete(RdTaskResult.Cancelled)

  private fun complete(value: RdTaskResult<T>) {
    if (!result.hasValue) result.set(value)
  }
}

class RdCall<TReq, TRes> {
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = handler
  }

  /**
   * Runs this call's own handler in place, whereas the protocol library sends the request to the
   * handler on the other side.
   */
  fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> {
    val handler = handler ?: return RdTask<TRes>().apply { fault(IllegalStateException("No handler for the call")) }
    return try {
      handler(lifetime, request)
    }
    catch (e: Throwable) {
      RdTask<TRes>().apply { fault(e) }
    }
  }
}
