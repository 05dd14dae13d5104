// Stand-in for the IDE platform's pair.
package com.intellij.openapi.util

class Pair<A, B>(@JvmField val first: A, @JvmField val second: B) {
  companion object {
    @JvmStatic
    fun <A, B> create(first: A, second: B): Pair<A, B> = Pair(first, second)
  }
}
