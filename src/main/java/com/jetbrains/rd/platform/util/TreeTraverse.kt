/*
 * Lazily walks a tree depth-first in pre-order, so each node comes before its children, by
 * yielding from recursively built nested sequences.
 */
package com.jetbrains.rd.platform.util

object TreeTraverse {
  fun <T> thisAndDescendantsDfs(root: T, children: (T) -> Sequence<T>): Sequence<T> = sequence {
    yield(root)
    for (child in children(root)) yieldAll(thisAndDescendantsDfs(child, children))
  }
}
