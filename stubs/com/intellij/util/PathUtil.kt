// Stand-in for the IDE platform's path helpers.
package com.intellij.util

object PathUtil {
  @JvmStatic
  fun getFileName(path: String): String = path.trimEnd('/', '\\').substringAfterLast('/').substringAfterLast('\\')
}
