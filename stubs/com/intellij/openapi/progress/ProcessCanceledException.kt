// Stand-in for the IDE platform's cancellation exception.
package com.intellij.openapi.progress

class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause)
