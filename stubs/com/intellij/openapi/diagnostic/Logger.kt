// Stand-in for the IDE platform's logger: warnings and errors go to stderr, trace and debug are off unless turned on.
package com.intellij.openapi.diagnostic

open class Logger(val category: String) {
  var isTraceEnabled = false
  var isDebugEnabled = false

  fun trace(message: String) { if (isTraceEnabled) System.err.println("TRACE [$category] $message") }
  fun debug(message: String?, t: Throwable? = null) { if (isDebugEnabled) System.err.println("DEBUG [$category] $message${t?.let { " $it" } ?: ""}") }
  fun info(message: String?) = System.err.println("INFO [$category] $message")
  fun warn(message: String?, t: Throwable? = null) = System.err.println("WARN [$category] $message${t?.let { " $it" } ?: ""}")
  fun warn(t: Throwable) = warn(t.message, t)
  fun error(message: String?, t: Throwable? = null) = System.err.println("ERROR [$category] $message${t?.let { " $it" } ?: ""}")
  fun error(t: Throwable) = error(t.message, t)
  fun assertTrue(value: Boolean, message: String? = null): Boolean {
    if (!value) error("Assertion failed${message?.let { ": $it" } ?: ""}")
    return value
  }

  companion object {
    private val loggers = HashMap<String, Logger>()
    fun getInstance(category: String): Logger = synchronized(loggers) { loggers.getOrPut(category) { Logger(category) } }
    fun getInstance(cls: Class<*>): Logger = getInstance("#" + cls.name)
  }
}

/**
 * Every failure is logged here, cancellation included, while the platform's version rethrows
 * ProcessCanceledException.
 */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
