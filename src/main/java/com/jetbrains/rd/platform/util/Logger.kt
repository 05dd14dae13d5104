/*
 * Wraps the IntelliJ Logger with helpers that build messages only when their level is on, pair
 * start and end messages with a Lifetime through Lifetime.bracket, and turn failures into
 * warnings. The debug and trace brackets check the level once, at the call.
 */
package com.jetbrains.rd.platform.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CancellationException

public inline fun <reified T> getLogger(): Logger = Logger.getInstance(T::class.java)

@Deprecated("Use platform API", ReplaceWith("debug", "com.intellij.openapi.diagnostic.debug"))
public inline fun Logger.debug(printer: () -> String) {
  // The explicit null Throwable selects the two-argument member overload.
  if (this.isDebugEnabled) this.debug(printer(), null as? Throwable)
}

@Deprecated("Use platform API", ReplaceWith("trace", "com.intellij.openapi.diagnostic.trace"))
public inline fun Logger.trace(printer: () -> String) {
  if (this.isTraceEnabled) this.trace(printer())
}


@Deprecated("Use platform API", ReplaceWith("runAndLogException(runnable)", "com.intellij.openapi.diagnostic.runAndLogException"))
public inline fun <T> Logger.catchAndLog(runnable: () -> T): T? = runCatching { runnable() }.getOrLogException(this)

public fun Logger.infoBracket(lifetime: Lifetime, start: String, end: String) {
  lifetime.bracket({ this.info(start) }, { this.info(end) })
}

public fun Logger.debugBracket(lifetime: Lifetime, start: String, end: String) {
  // If debug is off at call time, nothing is registered, so the end message is never logged even
  // if debug is enabled later.
  if (this.isDebugEnabled) lifetime.bracket({ this.debug(start) }, { this.debug(end) })
}

@Deprecated(message = "Use overload with lazy parameters")
public fun Logger.traceBracket(lifetime: Lifetime, start: String, end: String) {
  if (this.isTraceEnabled) lifetime.bracket({ this.trace(start) }, { this.trace(end) })
}

/**
 * The lambdas are noinline because they are captured for bracket.
 */
public inline fun Logger.traceBracket(lifetime: Lifetime, noinline lazyStart: () -> String, noinline lazyEnd: () -> String) {
  if (this.isTraceEnabled) lifetime.bracket({ this.trace(lazyStart()) }, { this.trace(lazyEnd()) })
}

/**
 * Cancellation is rethrown so it keeps propagating; any other Throwable is logged as a warning and
 * yields null, which callers cannot tell apart from an action returning null.
 */
inline fun <T> Logger.catchWarn(message: String? = null, action: () -> T): T? {
  return try {
    action()
  }
  catch (e: ProcessCanceledException) {
    throw e
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    warn(message, e)
    null
  }
}
