/*
 * Turns protocol text-attribute models into platform TextAttributesKey objects and remembers one
 * key per model. The public entry first loads every color settings page's attribute descriptors
 * once, then registers the model depth-first, so each fallback model gets its key before the model
 * that points to it. When a key already registered under the same name keeps a different fallback,
 * a warning is logged showing both fallback chains. The companion object holds the text of that
 * warning in packed form and unpacks each fragment once, on first use.
 */
package com.jetbrains.rd.platform.daemon

import com.intellij.application.options.colors.ColorSettingsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import java.util.HashMap

class TextAttributesKeysStorage {
  private val keysCache = HashMap<TextAttributesKeyModel, TextAttributesKey>()
  /**
   * Set only after the preload returns, so if the preload throws, the next call tries it again.
   */
  private var preloadedPlatformKeys = false

  fun register(modelKey: TextAttributesKeyModel): TextAttributesKey {
    if (!preloadedPlatformKeys) {
      preloadPlatformKeys()
      preloadedPlatformKeys = true
    }

    // Every call, first or not, reaches here only after the preload has run.
    return registerKeysSausage(modelKey)
  }

  /** Loads the attribute descriptors of every color settings page; the result itself is discarded. */
  private fun preloadPlatformKeys() {
    // Pages are read from the extension point at call time, so pages added after the first
    // registration are not loaded here.
    ColorSettingsPage.EP_NAME.extensions.forEach { page ->
      ColorSettingsUtil.getAllAttributeDescriptors(page).toList()
    }
  }

  private fun registerKeysSausage(model: TextAttributesKeyModel): TextAttributesKey {
    // A model seen before gets its cached key back, so a shared fallback model is registered once.
    keysCache[model]?.let { return it }

    // Only IdeaTextAttributesKey models carry a fallback; any other model gets a key with no
    // fallback.
    val fallbackModel = (model as? IdeaTextAttributesKey)?.fallback
    val fallbackAttributeKey = fallbackModel?.let(::registerKeysSausage)

    val newKey = if (fallbackAttributeKey == null) {
      TextAttributesKey.createTextAttributesKey(model.externalName)
    } else {
      val existingKey = TextAttributesKey.createTextAttributesKey(model.externalName)
      // A key under this name that already has a fallback keeps it, and the model's fallback is
      // not applied.
      if (existingKey.fallbackAttributeKey != null) existingKey
      else TextAttributesKey.createTextAttributesKey(model.externalName, fallbackAttributeKey)
    }
    val fallback = newKey.fallbackAttributeKey

    // This case is reached only when a kept fallback differs from the model's fallback.
    if (fallback != null && fallbackAttributeKey != null && fallback != fallbackAttributeKey) {
      val salt = 59060219220225L.toInt()
      logger.warn(decodeString(-123929379, 123935651, salt) + newKey + decodeString(-123929390, -123928658, salt) + printKeysSausage(newKey) + decodeString(-123929389, 123931516, salt) + printKeysSausage(fallbackAttributeKey))
    }

    // The key is cached even after a warning, so later calls return it without warning again.
    keysCache[model] = newKey
    return newKey
  }

  private fun printKeysSausage(key: TextAttributesKey?): String {
    val salt = 78800921937894L.toInt()
    if (key == null) return decodeString(-1156961737, -1156957904, salt)
    // Prints the chain by recursion: for A with fallback B, the result is A, separator, B,
    // separator, then the terminator for null.
    return key.toString() + decodeString(-1156961738, -1156968444, salt) + printKeysSausage(key.fallbackAttributeKey)
  }

  companion object {
    // XOR pattern applied to each packed string segment
    private val segmentPattern = intArrayOf(32, 75, 19, 111, 96, 119, 63)

    // Per-string shift selected by the first character of an encoded string
    private val keyTable = intArrayOf(
      140, 81, 118, 26, 76, 135, 185, 166, 210, 39,
      205, 206, 238, 138, 46, 0, 207, 85, 184, 154,
      178, 137, 214, 124, 222, 191, 7, 224, 22, 143,
      139, 53, 177, 235, 197, 217, 189, 134, 215, 149,
      104, 204, 79, 173, 144, 72, 37, 247, 180, 230,
      47, 86, 25, 21, 36, 91, 90, 226, 187, 54,
      133, 199, 28, 8, 213, 69, 97, 171, 162, 194,
      202, 63, 6, 66, 239, 12, 95, 19, 255, 123,
      2, 60, 192, 17, 219, 216, 190, 27, 136, 251,
      49, 35, 5, 100, 174, 50, 108, 114, 179, 225,
      120, 77, 87, 223, 88, 227, 106, 218, 109, 252,
      221, 234, 125, 151, 48, 165, 67, 150, 94, 142,
      220, 84, 74, 83, 253, 241, 107, 15, 92, 33,
      51, 1, 29, 237, 193, 68, 30, 254, 128, 201,
      70, 248, 56, 148, 20, 129, 10, 243, 175, 40,
      188, 158, 45, 73, 126, 59, 200, 212, 203, 31,
      232, 145, 132, 38, 89, 156, 96, 152, 246, 141,
      13, 147, 161, 99, 80, 93, 182, 62, 242, 176,
      82, 9, 41, 131, 102, 113, 14, 117, 168, 127,
      23, 105, 65, 61, 18, 153, 236, 78, 42, 16,
      11, 208, 245, 163, 52, 58, 198, 240, 43, 160,
      211, 75, 209, 244, 249, 169, 157, 4, 181, 103,
      121, 64, 167, 111, 57, 71, 110, 250, 116, 130,
      195, 231, 119, 115, 24, 229, 172, 164, 34, 44,
      233, 32, 3, 186, 98, 183, 101, 228, 170, 55,
      146, 155, 196, 112, 122, 159
    )

    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Slots filled lazily by decodeString, indexed the same way as encodedStrings.
     */
    private val decodedStrings = arrayOfNulls<String>(13)
    private val logger = Logger.getInstance(TextAttributesKeysStorage::class.java)

    // Each segment holds length-prefixed entries, XOR-ed with the segment key and the pattern above
    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(13)
      var count = 0
      // The entry counter runs on across both segments, so the second segment's entries follow the
      // first's.
      for ((data, key, firstLength) in listOf(Triple("", 127, 8), Triple("", 43, 3))) {
        if (data.isEmpty()) continue
        var length = firstLength
        var pos = -1
        while (true) {
          // Steps past the length character. The first pass starts at index 0, because pos begins
          // at -1.
          pos++
          val chars = data.substring(pos, pos + length).toCharArray()
          for (j in chars.indices) {
            // The pattern repeats every 7 characters and is combined with the segment's key.
            chars[j] = (chars[j].code xor (key xor segmentPattern[j % 7])).toChar()
          }
          result[count++] = String(chars).intern()
          pos += length
          if (pos >= data.length) break
          // The character after an entry gives the next entry's length. With a first length of 8,
          // that length is read at index 8 and the next entry starts at 9.
          length = data[pos].code
        }
      }
      return result
    }

    // Decodes an entry of the packed table on first use and caches it
    private fun decodeString(index: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits are kept, and the result must name one of the 13 slots.
      val slot = (index xor salt xor 0xffffeddb.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]?.toCharArray() ?: return ""
      val shift = keyTable[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Example: if the low byte of mixed is 10 and shift is 20, the result is -10, which wraps to
      // 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Rotates the 8-bit key right by 3 and mixes in the decoded character. For example, key
          // 1 becomes 32 before the XOR. Even and odd positions each keep their own running key.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Cached so each slot is unpacked at most once.
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
