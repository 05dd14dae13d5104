// Stand-in for the reactive library's map helpers: an entry that lives as long as a lifetime.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination

fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(!containsKey(key)) { "Key $key is already in the map" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}
