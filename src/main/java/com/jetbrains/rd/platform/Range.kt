/*
 * An integer start and end pair; invalidRange (-1, -1) is not normalized because its start is
 * negative.
 */
package com.jetbrains.rd.platform

data class Range(val start: Int, val end: Int) {
  val isNormalized: Boolean get() = start in 0..end

  companion object {
    val invalidRange = Range(-1, -1)
  }
}
