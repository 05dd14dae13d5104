/*
 * Keeps an ordered log of document changes keyed by version, so changes can be looked up, replayed
 * by iteration or discarded. Entries live in a TreeMap sorted by each version's numeric value. put
 * adds an entry. updateLastKnownVersion advances a marker that only moves forward and trims
 * entries below it, and rollbackHistoryToVersion trims entries above a given version. A companion
 * string table supplies the duplicate-key error text and the trace messages, decoding each entry
 * on first use and caching it.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import java.util.TreeMap

private val logger: Logger = Logger.getInstance(DocumentLog::class.java)

/**
 * Iterating yields entries in ascending version value, because it walks the sorted map directly.
 */
open class DocumentLog : Iterable<Map.Entry<RdDocumentVersion, RdDocumentChangeBase>> {
  companion object {
    // Per-position keys used to unmask the packed string table
    private val CHUNK_KEYS = intArrayOf(47, 72, 61, 34, 113, 4, 32)

    // Byte substitution used to derive the per-string key from its first char
    private val SUBSTITUTION = intArrayOf(
      44, 227, 62, 41, 199, 4, 228, 103, 130, 241,
      204, 232, 173, 15, 10, 34, 31, 45, 178, 57,
      242, 222, 111, 208, 156, 135, 224, 21, 219, 83,
      97, 26, 149, 186, 85, 134, 185, 244, 23, 191,
      217, 36, 198, 32, 225, 106, 76, 14, 84, 233,
      207, 162, 54, 51, 175, 218, 112, 226, 211, 75,
      255, 254, 129, 91, 246, 88, 150, 122, 46, 151,
      79, 236, 221, 38, 189, 99, 115, 154, 7, 171,
      70, 202, 170, 137, 92, 35, 50, 238, 148, 74,
      174, 212, 89, 146, 142, 66, 68, 95, 121, 159,
      230, 214, 215, 161, 181, 153, 113, 81, 73, 101,
      60, 152, 58, 231, 110, 123, 82, 209, 229, 71,
      172, 24, 247, 116, 144, 237, 169, 59, 96, 195,
      98, 179, 27, 251, 29, 188, 55, 107, 147, 250,
      220, 18, 176, 53, 90, 72, 160, 197, 132, 140,
      210, 2, 48, 184, 245, 136, 239, 64, 102, 165,
      1, 47, 33, 86, 190, 128, 126, 65, 141, 3,
      139, 17, 168, 61, 8, 30, 253, 9, 131, 109,
      194, 104, 125, 200, 28, 201, 52, 120, 124, 193,
      158, 192, 243, 16, 49, 164, 56, 127, 118, 248,
      11, 235, 143, 19, 234, 108, 163, 22, 133, 94,
      80, 100, 166, 5, 196, 183, 0, 167, 249, 216,
      20, 37, 182, 67, 117, 105, 205, 138, 180, 69,
      240, 203, 119, 43, 77, 223, 155, 78, 13, 25,
      40, 145, 12, 39, 93, 87, 63, 177, 114, 206,
      252, 187, 157, 6, 213, 42
    )

    /**
     * These are the raw table slots that unpack fills. decrypt reads them by index and returns an
     * empty string for a null slot.
     */
    private val encryptedStrings = arrayOfNulls<String>(13)
    private val decryptedStrings = arrayOfNulls<String>(13)

    init {
      val next = unpack("", 10, 78, 0)
      unpack("", 19, 74, next)
    }

    // Splits a length-prefixed blob into chunks, unmasks each one and stores it starting at [start]
    private fun unpack(blob: String, firstLength: Int, mask: Int, start: Int): Int {
      // An empty blob adds no entries and returns start as the next free slot.
      if (blob.isEmpty()) return start
      var index = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // Each char is xored with the mask combined with a chunk key chosen by the char's
          // position modulo 7.
          chars[j] = (chars[j].code xor (mask xor CHUNK_KEYS[j % 7])).toChar()
        }
        encryptedStrings[index++] = String(chars).intern()
        pos += length
        // After each chunk, the next char holds the following chunk's length. The returned index
        // is the next free slot, so a second call continues where the first stopped.
        if (pos >= blob.length) return index
        length = blob[pos].code
        pos++
      }
    }

    // Lazily decodes and caches an entry of the string table
    private fun decrypt(id: Int, salt: Int, key: Int): String {
      // The slot index is rebuilt by xoring id, key and a fixed constant, keeping the low 16 bits.
      val index = (id xor key xor 0x6d26) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = (encryptedStrings[index] ?: return "").toCharArray()
      // Two starting keys, one for even and one for odd positions, come from the low and second
      // bytes of salt xor key. Each is reduced by a substitution value picked by the first char
      // and wrapped into 0..255.
      val shift = SUBSTITUTION[chars[0].code and 0xff]
      val mixed = salt xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Each key is rotated right by 3 within a byte and then mixed with the char just
          // decoded. So every char depends on the earlier chars of the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }

  // Keys compare only by value, so two version objects with equal values count as the same key for
  // contains, getChange and put.
  private val history = TreeMap<RdDocumentVersion, RdDocumentChangeBase> { x, y -> x.value.compareTo(y.value) }
  var lastKnownVersion = initialDocVersion
    private set

  open fun updateLastKnownVersion(newVersion: RdDocumentVersion) {
    // Older or equal versions are ignored, so the marker never moves backward and trimming runs
    // only on real progress.
    if (lastKnownVersion.value >= newVersion.value) return
    lastKnownVersion = newVersion
    shrinkHistory(newVersion)
  }

  operator fun contains(version: RdDocumentVersion): Boolean {
    return history.containsKey(version)
  }

  fun getChange(version: RdDocumentVersion): RdDocumentChangeBase? {
    return history[version]
  }

  fun put(version: RdDocumentVersion, change: RdDocumentChangeBase) {
    // A second change for an existing version value is rejected with IllegalArgumentException
    // rather than replacing the first.
    require(!history.containsKey(version)) {
      decrypt(590732490 - 6720, 590732490 - 1570, 13293514502056L.toInt()) + version
    }
    history[version] = change
  }

  private fun shrinkHistory(lastKnownVersion: RdDocumentVersion) {
    var counter = 0

    for (key in history.keys) {
      // Counts the leading entries strictly below the marker. For example, keys 3, 5, 8 with
      // marker 6 give counter 2, so 3 and 5 are polled and 8 stays.
      if (key.value >= lastKnownVersion.value) break
      counter++
    }

    // Removal runs after counting, because polling while iterating the key set would invalidate
    // that iterator.
    repeat(counter) {
      history.pollFirstEntry()
    }

    if (counter > 0 && logger.isTraceEnabled) {
      val key = 40674616177312L.toInt()
      logger.trace(decrypt(1275835380 + 27532, -1275835380 - (-19058 and 0xFFFF), key) + lastKnownVersion +
                   decrypt(1275835380 + 27533, -1275835380 - (-20350 and 0xFFFF), key) + counter +
                   decrypt(1275835380 + 27546, 1275835380 + (-24432 and 0xFFFF), key) + history.size)
    }
  }

  open fun rollbackHistoryToVersion(v: RdDocumentVersion) {
    var counter = 0

    for (key in history.descendingKeySet()) {
      // Walks down from the newest key. For example, keys 3, 5, 8 with v = 5 give counter 1, which
      // removes only 8, so the change at v itself is kept.
      if (key.value <= v.value) break
      counter++
    }

    repeat(counter) {
      history.pollLastEntry()
    }

    if (counter > 0 && logger.isTraceEnabled) {
      val key = 59504198118593L.toInt()
      logger.trace(decrypt(1721211240 - (-26757 and 0xFFFF), -1721211240 + 18770, key) + v +
                   decrypt(1721211240 - (-26756 and 0xFFFF), 1721211240 - 13585, key) + counter +
                   decrypt(1721211240 - (-26755 and 0xFFFF), 1721211240 - 15959, key) + history.size)
    }
  }

  // Returns the map's own iterator, so its remove deletes entries from the log.
  override fun iterator(): Iterator<Map.Entry<RdDocumentVersion, RdDocumentChangeBase>> {
    return history.entries.iterator()
  }
}
