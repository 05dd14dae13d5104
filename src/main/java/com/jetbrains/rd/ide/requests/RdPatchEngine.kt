/*
 * Collects UI, editor, document and clipboard changes into RdPatch objects and hands each finished
 * patch to the abstract sendPatch. When a bulk update is open, a change goes to the PatchBuilder
 * on top of a stack and nothing is sent yet; otherwise the change gets its own builder and is sent
 * at once. Bulk updates push a builder through a BulkUpdateCookie and pop it on dispose. The
 * suspending form returns the collected patch, while the unknown-operation form ties the builder
 * to a lifetime and sends the patch when that lifetime ends. Companion objects decode log messages
 * from packed tables on first use and cache them.
 */
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdFeatureStep
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchStep
import com.jetbrains.rd.ide.model.RdUIChange
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import java.util.ArrayDeque

/**
 * Subclasses supply sendPatch and the editor-specific executeBulkUpdate; the builder stack is a
 * plain ArrayDeque with no locking of its own.
 */
abstract class RdPatchEngine : LifetimedService() {

  companion object {
    // per-character shift selected by the first character of an encoded string
    private val SHIFTS = intArrayOf(
      52, 145, 56, 96, 147, 233, 148, 79, 12, 32,
      116, 72, 73, 117, 200, 169, 224, 191, 245, 209,
      19, 228, 213, 212, 28, 40, 225, 197, 153, 81,
      134, 60, 43, 3, 231, 23, 104, 83, 168, 235,
      74, 65, 29, 125, 121, 239, 48, 120, 240, 253,
      152, 243, 76, 98, 33, 95, 150, 167, 112, 25,
      157, 84, 202, 146, 229, 158, 17, 109, 190, 78,
      108, 176, 122, 172, 230, 160, 141, 6, 186, 80,
      185, 46, 94, 69, 131, 124, 247, 242, 97, 143,
      63, 163, 53, 62, 86, 255, 154, 51, 115, 192,
      9, 218, 174, 107, 252, 201, 75, 101, 38, 214,
      180, 198, 226, 161, 118, 99, 35, 70, 156, 234,
      177, 254, 111, 216, 187, 68, 7, 91, 31, 102,
      193, 179, 110, 13, 119, 77, 246, 47, 195, 4,
      166, 11, 82, 208, 129, 21, 103, 15, 64, 189,
      61, 85, 140, 45, 71, 66, 238, 0, 36, 44,
      236, 2, 250, 144, 215, 136, 54, 182, 128, 8,
      196, 170, 126, 151, 241, 184, 1, 27, 221, 105,
      88, 139, 232, 135, 130, 59, 211, 26, 203, 249,
      204, 237, 22, 132, 165, 20, 138, 227, 41, 199,
      37, 188, 219, 55, 100, 175, 178, 217, 50, 39,
      149, 49, 34, 155, 173, 220, 181, 164, 207, 159,
      106, 123, 24, 87, 113, 162, 10, 127, 137, 223,
      142, 114, 133, 67, 57, 206, 30, 251, 93, 5,
      244, 58, 90, 183, 42, 210, 16, 171, 248, 194,
      205, 89, 92, 222, 14, 18)

    // encoded string table and the cache of its decoded entries
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>
    private val LOG: Logger

    /**
     * Cuts the packed data into segments: the first has length segmentLength, and the char right
     * after each segment holds the next one's length. With segmentLength 6, chars 0..5 form the
     * first segment, char 6 is a length, and the next segment starts at 7.
     */
    init {
      val strings = arrayOfNulls<String>(12)
      val mask = intArrayOf(59, 83, 82, 70, 8, 5, 17)
      var count = 0
      var data = ""
      var length = data.length
      var segmentLength = 6
      var position = -1
      var key = 64
      var lastPart = false
      while (true) {
        if (data.isEmpty()) break
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        var i = 0
        do {
          // Each char is XORed with key xor mask[i % 7], so the mask repeats every seven chars.
          chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
          i++
        } while (i < chars.size)
        // Entries fill strings in the order their segments appear.
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < length) {
          segmentLength = data[position].code
          continue
        }
        // Once the second block has been read, running out of data ends the loop instead of
        // switching blocks again.
        if (lastPart) break
        // The second block is read with its own start length 8 and key 61.
        data = ""
        length = data.length
        segmentLength = 8
        position = -1
        key = 61
        lastPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(12)
      LOG = Logger.getInstance(RdPatchEngine::class.java)
    }

    /**
     * Decoded lazily with fixed key 110 and its own mask, so the work happens only on the first
     * trace at termination.
     */
    private val terminationString: String by lazy {
      val chars = "".toCharArray()
      if (chars.isEmpty()) return@lazy ""
      val mask = intArrayOf(119, 50, 91, 22, 120, 55, 1)
      var i = 0
      do {
        chars[i] = (chars[i].code xor (110 xor mask[i % 7])).toChar()
        i++
      } while (i < chars.size)
      String(chars).intern()
    }

    /**
     * Picks a table index from the low 16 bits of id xor seed xor 0x7a7d and caches the decoded
     * text per index, so later calls with the same index return the same interned string.
     */
    private fun decrypt(id: Int, key: Int, seed: Int): String {
      val index = (id xor seed xor 0x7a7d) and 0xffff
      if (decryptedStrings[index] == null) {
        // A missing table entry returns an empty string and leaves the cache slot empty.
        val chars = (encryptedStrings[index] ?: return "").toCharArray()
        val shift = SHIFTS[chars[0].code and 0xff]
        val mixed = key xor seed
        // The starting keys are the low and high bytes of key xor seed, each minus a shift chosen
        // by the first char's low byte, wrapped into 0..255: low byte 10 with shift 52 gives -42,
        // then 214.
        var even = (mixed and 0xff) - shift
        if (even < 0) even += 256
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) odd += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor even).toChar()
            // Rotates the byte right by 3 and mixes in the decoded char, so each key depends on
            // every earlier char of the same parity. For example, 1 rotates to 32.
            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }

  /**
   * The front of the deque is the innermost open bulk update; cookies push and pop only at the
   * front.
   */
  private val buildersStack: ArrayDeque<PatchBuilder> = ArrayDeque()

  /**
   * Null when no bulk update is open.
   */
  protected val currentPatchBuilder: PatchBuilder?
    get() = buildersStack.peek()

  protected abstract fun sendPatch(patch: RdPatch)

  /**
   * An RdFeatureStep goes to feature steps. Any other RdUIChange is cast to RdPatchStep, so a
   * change of neither type throws ClassCastException.
   */
  fun sendUIChange(change: RdUIChange) {
    sendChange { builder ->
      if (change is RdFeatureStep) {
        builder.pushFeatureStep(change)
      }
      else {
        builder.pushChangeStep(change as RdPatchStep)
      }
    }
  }

  fun sendEditorChange(change: RdEditorChange,
                       oldVersion: RdEditorVersion,
                       newVersion: RdEditorVersion,
                       documentVersion: RdDocumentVersion) {
    sendChange {
      it.pushEditorStep(change, oldVersion, newVersion, documentVersion)
    }
  }

  fun sendDocumentChange(change: RdDocumentChangeBase, oldVersion: RdDocumentVersion, newVersion: RdDocumentVersion) {
    sendChange {
      it.pushDocumentStep(change, oldVersion, newVersion)
    }
  }

  fun sendClipboardChange(change: RdClipboardChange, oldVersion: Int, newVersion: Int) {
    sendChange {
      it.pushClipboardChange(change, oldVersion, newVersion)
    }
  }

  /**
   * Inside a bulk update the change is only appended. Outside one, a one-change patch is built and
   * sent immediately, and build() must return non-null after the push or the !! throws.
   */
  private inline fun sendChange(builderAction: (builder: PatchBuilder) -> Unit) {
    val currentBuilder = currentPatchBuilder
    if (currentBuilder != null) {
      builderAction(currentBuilder)
    }
    else {
      val builder = PatchBuilder()
      builderAction(builder)
      sendPatch(builder.build()!!)
    }
  }

  /**
   * Runs [block] as a bulk update for [editor] and returns the collected [RdPatch], if any.
   */
  abstract suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch?

  /**
   * Runs [block] in a new bulk update and returns the [RdPatch] collected during it, if any.
   */
  suspend fun executeBulkUpdate(block: suspend () -> Unit): RdPatch? {
    // Ends any unknown-operation update first, so its patch is sent and its builder popped before
    // this builder is pushed.
    val cookie = createBulkUpdateCookie()
    try {
      block()
      // The patch is built before the finally block pops the builder; if block throws, the
      // collected changes are dropped.
      return cookie.builder.build()
    }
    finally {
      // Runs on exception or cancellation too, keeping the stack balanced.
      Disposer.dispose(cookie)
    }
  }

  /**
   * True for builders pushed by either executeBulkUpdate or startBulkUpdateOnUnknownOperation.
   */
  val bulkUpdateInProgress: Boolean
    get() = currentPatchBuilder != null

  /**
   * Called with the lifetime of each bulk update started by [startBulkUpdateOnUnknownOperation].
   */
  protected open fun beforeBulkUpdateOnUnknownOperation(lifetime: Lifetime) {
  }

  protected val unknownOperationInProgress: Boolean get() = !unknownOperationLifetimes.isTerminated
  /**
   * Each next() ends the previous lifetime, so at most one unknown-operation update is open, and
   * all of them end with serviceLifetime.
   */
  private val unknownOperationLifetimes = SequentialLifetimes(serviceLifetime)

  protected fun endBulkUpdateOnUnknownOperation() {
    unknownOperationLifetimes.terminateCurrent()
  }

  /**
   * Starts a bulk update that collects changes until the returned [Lifetime] is terminated;
   * the collected [RdPatch] is sent on termination.
   * Returns a terminated [Lifetime] if the service lifetime is no longer alive.
   */
  protected fun startBulkUpdateOnUnknownOperation(reason: String): Lifetime {
    // Nothing is pushed in this case, so the caller gets a lifetime that never collects changes.
    if (serviceLifetime.isNotAlive) return Lifetime.Terminated

    if (LOG.isTraceEnabled) {
      LOG.trace(decrypt(1813222380 + 7823, 1813222380 + 11180, 16966934054927L.toInt()) + reason)
    }
    // The cookie is created before next(), so any earlier unknown operation has already sent its
    // patch and left the stack.
    val cookie = createBulkUpdateCookie()
    val lifetime = unknownOperationLifetimes.next()
    // The hook receives the lifetime before the termination handler below is registered.
    beforeBulkUpdateOnUnknownOperation(lifetime)
    lifetime.onTermination {
      // An update that collected nothing yields null, and no patch is sent.
      val patch = cookie.builder.build()
      patch?.let { sendPatch(patch) }
      // Disposing pops this update's builder, which the cookie's dispose expects to still be on
      // top.
      Disposer.dispose(cookie)
      if (LOG.isTraceEnabled) {
        LOG.trace(terminationString)
      }
    }
    return lifetime
  }

  private fun createBulkUpdateCookie(): BulkUpdateCookie {
    endBulkUpdateOnUnknownOperation()
    return BulkUpdateCookie(buildersStack)
  }

  /**
   * Owns one PatchBuilder's place on the shared stack from construction until dispose.
   */
  private class BulkUpdateCookie(private val buildersStack: ArrayDeque<PatchBuilder>) : Disposable {
    val builder : PatchBuilder = PatchBuilder()

    init {
      // If the current top builder already holds content, that builder is logged and dropped,
      // losing its changes. An empty top builder stays beneath the new one.
      if (buildersStack.peek()?.build() != null) {
        LOG.error(decrypt(1064681610 - 12481, -1064681610 - -12960, 79958341472556L.toInt()))
        buildersStack.removeFirst()
      }
      buildersStack.addFirst(builder)
    }

    override fun dispose() {
      // An out-of-order dispose only logs the failed assertion and still removes whichever builder
      // is in front.
      LOG.assertTrue(buildersStack.peek() == builder)
      buildersStack.removeFirst()
    }

    private companion object {
      // per-character shift selected by the first character of an encoded string
      private val SHIFTS = intArrayOf(
        250, 218, 247, 146, 19, 92, 235, 159, 24, 17,
        167, 143, 38, 130, 9, 148, 141, 18, 53, 248,
        5, 200, 156, 82, 97, 15, 101, 185, 87, 231,
        150, 145, 244, 187, 172, 44, 6, 160, 139, 20,
        204, 243, 83, 108, 182, 100, 144, 0, 63, 60,
        203, 149, 240, 151, 73, 133, 135, 255, 202, 161,
        25, 72, 228, 117, 180, 230, 179, 238, 113, 105,
        123, 28, 131, 210, 107, 158, 173, 220, 253, 91,
        37, 121, 89, 208, 188, 86, 181, 112, 41, 171,
        116, 93, 31, 95, 154, 88, 111, 90, 43, 106,
        66, 206, 30, 67, 76, 232, 217, 239, 103, 174,
        194, 142, 62, 64, 55, 84, 132, 125, 241, 102,
        223, 136, 48, 214, 163, 226, 189, 79, 21, 81,
        165, 237, 164, 219, 213, 140, 153, 168, 80, 177,
        12, 69, 162, 40, 74, 229, 209, 109, 110, 1,
        78, 7, 4, 65, 195, 11, 39, 98, 42, 96,
        16, 26, 8, 119, 166, 215, 138, 115, 134, 157,
        251, 104, 35, 14, 152, 216, 222, 184, 137, 51,
        13, 201, 10, 207, 120, 221, 197, 56, 122, 59,
        27, 191, 190, 199, 70, 178, 124, 176, 170, 46,
        68, 236, 54, 34, 198, 233, 2, 61, 147, 45,
        212, 186, 155, 94, 33, 75, 234, 205, 183, 225,
        77, 49, 129, 85, 245, 249, 169, 128, 193, 23,
        3, 127, 36, 224, 118, 246, 22, 99, 254, 58,
        47, 211, 50, 57, 52, 71, 126, 29, 175, 252,
        32, 192, 242, 196, 227, 114)

      // encoded string table and the cache of its decoded entries
      private val encryptedStrings: Array<String?>
      private val decryptedStrings: Array<String?>

      /**
       * Decodes the same way as the outer table, but from a single data block with key 4 and no
       * second pass.
       */
      init {
        val strings = arrayOfNulls<String>(2)
        val mask = intArrayOf(103, 101, 30, 87, 4, 66, 93)
        var count = 0
        val data = ""
        val length = data.length
        var segmentLength = 13
        var position = -1
        while (true) {
          if (data.isEmpty()) break
          position++
          val chars = data.substring(position, position + segmentLength).toCharArray()
          var i = 0
          do {
            chars[i] = (chars[i].code xor (4 xor mask[i % 7])).toChar()
            i++
          } while (i < chars.size)
          strings[count++] = String(chars).intern()
          position += segmentLength
          if (position < length) {
            segmentLength = data[position].code
            continue
          }
          break
        }
        encryptedStrings = strings
        decryptedStrings = arrayOfNulls(2)
      }

      private fun decrypt(id: Int, key: Int, seed: Int): String {
        // Same scheme as the outer decrypt, except the index constant is 0xffffdee4 before taking
        // the low 16 bits.
        val index = (id xor seed xor 0xffffdee4.toInt()) and 0xffff
        if (decryptedStrings[index] == null) {
          val chars = (encryptedStrings[index] ?: return "").toCharArray()
          val shift = SHIFTS[chars[0].code and 0xff]
          val mixed = key xor seed
          var even = (mixed and 0xff) - shift
          if (even < 0) even += 256
          var odd = ((mixed and 0xffff) ushr 8) - shift
          if (odd < 0) odd += 256
          for (i in chars.indices) {
            if (i % 2 == 0) {
              chars[i] = (chars[i].code xor even).toChar()
              even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
            }
            else {
              chars[i] = (chars[i].code xor odd).toChar()
              odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
            }
          }
          decryptedStrings[index] = String(chars).intern()
        }
        return decryptedStrings[index]!!
      }
    }
  }
}
