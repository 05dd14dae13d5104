// Stand-in for the IDE platform's collection helpers.
package com.intellij.util.containers

import java.util.Collections

object ContainerUtil {
  @JvmStatic
  fun <T> immutableList(vararg elements: T): List<T> = Collections.unmodifiableList(elements.toList())
}
