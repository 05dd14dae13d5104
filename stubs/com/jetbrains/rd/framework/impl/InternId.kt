// Stand-in for the protocol library's intern ids and their wire form.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer

data class InternId(val value: Int) {
  val isValid: Boolean get() = value >= 0
}

fun AbstractBuffer.readInternId(): InternId = InternId(readInt())

fun AbstractBuffer.writeInternId(id: InternId) = writeInt(id.value)
