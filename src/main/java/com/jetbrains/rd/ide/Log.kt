/*
 * Keeps a history of values keyed by version for one id, held in a TreeMap so entries stay sorted
 * and trimming can stop at the first key past a bound. Callers add entries with put, which rejects
 * a version already stored, and read them through contains, getValue or ascending iteration.
 * updateLastKnownVersion only moves its watermark forward and then drops entries below it.
 * rollbackHistoryToVersion drops entries above a given version. Error and trace messages are built
 * from strings that the companion decodes on first use and caches.
 */
package com.jetbrains.rd.ide

import com.intellij.openapi.diagnostic.Logger
import java.util.TreeMap

class Log<TVersion : Comparable<TVersion>, TValue>(private val id: String, initialLastVersion: TVersion) :
  Iterable<Map.Entry<TVersion, TValue>> {

  /**
   * Both pruning loops depend on this ascending TVersion order.
   */
  private val history = TreeMap<TVersion, TValue>()

  /**
   * Only ever rises; entries below it are removed at the moment it advances.
   */
  var lastKnownVersion: TVersion = initialLastVersion
    private set

  operator fun contains(version: TVersion): Boolean = history.containsKey(version)

  fun getValue(version: TVersion): TValue? = history[version]

  fun updateLastKnownVersion(newVersion: TVersion) {
    // Equal or older versions do nothing: with 5 known, passing 5 or 3 returns, while passing 7
    // sets 7 and prunes keys below 7.
    if (lastKnownVersion >= newVersion) return
    lastKnownVersion = newVersion
    shrinkHistory(newVersion)
  }

  fun put(version: TVersion, change: TValue) {
    val seed = 19654981800255L.toInt()
    // The exception message includes the id and the duplicate version.
    if (version in history) throw IllegalArgumentException(decryptString(-1211433327, 1211448284, seed) + id + decryptString(-1211433322, -1211450431, seed) + version)
    history[version] = change
  }

  /**
   * Removes keys strictly below the bound and keeps the bound itself: keys 1,3,5,8 with bound 5
   * lose 1 and 3, so count is 2 and size is 2.
   */
  private fun shrinkHistory(lastKnownVersion: TVersion) {
    var count = 0
    val iterator = history.keys.iterator()
    while (iterator.hasNext()) {
      val version = iterator.next()
      if (version >= lastKnownVersion) break

      // Removing through the key-set iterator writes through to the map without breaking the
      // iteration.
      iterator.remove()
      ++count
    }

    val seed = 43236299725247L.toInt()
    // The message is built, and its strings decoded, only when trace logging is on.
    if (logger.isTraceEnabled) logger.trace(decryptString(1136064020, -1136036915, seed) + id + decryptString(1136064021, -1136051239, seed) + lastKnownVersion + decryptString(1136064026, -1136050224, seed) + count + decryptString(1136064027, -1136058074, seed) + history.size)
  }

  /**
   * Walks keys from the top, removing those strictly above v: keys 1,3,5,8 with v=3 lose 8 and 5,
   * so count is 2. lastKnownVersion is left unchanged.
   */
  fun rollbackHistoryToVersion(v: TVersion) {
    var count = 0
    val iterator = history.descendingKeySet().iterator()
    while (iterator.hasNext()) {
      val version = iterator.next()
      if (version <= v) break

      iterator.remove()
      ++count
    }

    val seed = 127859608272950L.toInt()
    if (logger.isTraceEnabled) logger.trace(decryptString(1568141213, -1568118204, seed) + id + decryptString(1568141200, 1568139928, seed) + v + decryptString(1568141207, -1568123015, seed) + count + decryptString(1568141206, 1568137830, seed) + history.size)
  }

  override fun iterator(): Iterator<Map.Entry<TVersion, TValue>> {
    // The iterator is a live view of the map, so changing the log while iterating makes TreeMap
    // fail fast.
    return history.entries.iterator()
  }

  companion object {
    // Per-position masks used when unpacking the string chunks
    private val CHUNK_MASKS = intArrayOf(39, 62, 94, 11, 49, 4, 53)

    // Key offsets selected by the first character of an encoded string
    private val STRING_KEYS = intArrayOf(
      70, 67, 205, 59, 26, 214, 88, 179, 245, 19, 178, 39, 246, 1, 34, 149,
      199, 160, 37, 150, 80, 49, 213, 113, 252, 173, 176, 204, 220, 244, 227, 29,
      106, 43, 254, 137, 236, 4, 109, 180, 170, 117, 196, 56, 33, 92, 221, 134,
      194, 22, 151, 185, 89, 177, 107, 84, 35, 186, 66, 48, 8, 181, 208, 136,
      13, 68, 94, 190, 79, 162, 119, 9, 218, 211, 85, 127, 45, 147, 0, 54,
      234, 82, 253, 44, 75, 16, 5, 86, 145, 91, 219, 229, 20, 115, 3, 224,
      126, 124, 154, 164, 135, 93, 25, 83, 209, 167, 30, 102, 132, 81, 129, 108,
      31, 12, 243, 69, 200, 201, 60, 131, 163, 101, 133, 143, 42, 7, 171, 50,
      2, 155, 21, 192, 212, 64, 120, 103, 165, 157, 63, 114, 46, 18, 250, 74,
      146, 77, 241, 138, 166, 78, 148, 168, 144, 249, 38, 6, 32, 87, 202, 207,
      175, 159, 128, 100, 239, 65, 233, 71, 140, 111, 215, 27, 11, 216, 206, 156,
      232, 184, 198, 210, 188, 142, 90, 61, 223, 97, 53, 23, 238, 17, 125, 193,
      237, 189, 197, 153, 98, 112, 152, 96, 121, 169, 187, 247, 52, 58, 122, 14,
      195, 72, 231, 99, 225, 130, 242, 141, 10, 228, 76, 24, 226, 255, 110, 73,
      28, 251, 47, 139, 123, 217, 104, 55, 105, 118, 51, 15, 161, 183, 230, 248,
      182, 240, 116, 62, 235, 222, 174, 57, 172, 191, 95, 158, 36, 40, 41, 203
    )

    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Cache indexed by the same slot as encodedStrings.
     */
    private val decodedStrings = arrayOfNulls<String>(17)

    private val logger = Logger.getInstance(Log::class.java)

    // Splits the packed blobs into length-prefixed chunks and unmasks each chunk
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(17)
      var count = 0
      for ((blob, firstLength, mask) in listOf(Triple("", 10, 32), Triple("", 18, 114))) {
        if (blob.isEmpty()) continue
        var length = firstLength
        var start = 0
        while (true) {
          // The first chunk has the given length; each later chunk is preceded by one char that
          // holds its length.
          val chars = blob.substring(start, start + length).toCharArray()
          // Each char is XORed with the blob mask combined with a position mask that repeats every
          // 7 chars.
          for (j in chars.indices) chars[j] = (chars[j].code xor (mask xor CHUNK_MASKS[j % 7])).toChar()
          strings[count++] = String(chars).intern()
          start += length
          if (start >= blob.length) break
          length = blob[start].code
          start++
        }
      }
      return strings
    }

    // Decodes an encoded string once and caches the result
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The result indexes both encodedStrings and the cache.
      val slot = (index xor seed xor 0xffffafad.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = (encodedStrings[slot] ?: return "").toCharArray()
      // The low byte of the first char selects the table offset, so the lookup always stays inside
      // the 256 entries.
      val offset = STRING_KEYS[chars[0].code and 0xff]
      val mixed = key xor seed
      // Two byte keys are taken from key xor seed and lowered by the offset, wrapping into 0..255.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      // Even and odd positions each keep a running key, rotated right 3 bits within a byte and
      // mixed with the char just decoded.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
