// Stand-in for the protocol library's buffers: primitives and strings written to and read from bytes.
package com.jetbrains.rd.framework

abstract class AbstractBuffer {
  abstract fun writeByte(value: Byte)
  abstract fun readByte(): Byte

  fun writeInt(value: Int) {
    for (shift in 24 downTo 0 step 8) writeByte((value ushr shift).toByte())
  }

  fun readInt(): Int {
    var result = 0
    repeat(4) { result = (result shl 8) or (readByte().toInt() and 0xFF) }
    return result
  }

  fun writeLong(value: Long) {
    writeInt((value ushr 32).toInt())
    writeInt(value.toInt())
  }

  fun readLong(): Long = (readInt().toLong() shl 32) or (readInt().toLong() and 0xFFFFFFFFL)

  fun writeBoolean(value: Boolean) = writeByte(if (value) 1 else 0)

  fun readBoolean(): Boolean = when (val value = readByte().toInt()) {
    0 -> false
    1 -> true
    else -> throw IllegalStateException("Bad boolean byte: $value")
  }

  fun writeString(value: String) {
    val bytes = value.toByteArray(Charsets.UTF_8)
    writeInt(bytes.size)
    bytes.forEach(::writeByte)
  }

  fun readString(): String {
    val length = readInt()
    require(length >= 0) { "Bad string length: $length" }
    return String(ByteArray(length) { readByte() }, Charsets.UTF_8)
  }
}

class ByteArrayBuffer : AbstractBuffer() {
  private var bytes = ByteArray(64)
  private var size = 0
  var position = 0

  override fun writeByte(value: Byte) {
    if (position == bytes.size) bytes = bytes.copyOf(bytes.size * 2)
    bytes[position++] = value
    if (position > size) size = position
  }

  override fun readByte(): Byte {
    if (position >= size) throw IndexOutOfBoundsException("Read past the end of the buffer at $position")
    return bytes[position++]
  }
}

fun AbstractBuffer.readBool(): Boolean = readBoolean()

fun AbstractBuffer.writeBool(value: Boolean) = writeBoolean(value)

fun <T : Any> AbstractBuffer.writeNullable(value: T?, write: (T) -> Unit) {
  writeBoolean(value != null)
  if (value != null) write(value)
}
