// Stand-in for the protocol library's intern roots: values replaced on the wire by the ids they were given.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.InternId

interface IInternRoot<T : Any> {
  fun intern(value: T): InternId
  fun unIntern(id: InternId): T
}

class InternRoot<T : Any> : IInternRoot<T> {
  private val values = ArrayList<T>()
  private val ids = HashMap<T, InternId>()

  override fun intern(value: T): InternId = synchronized(values) {
    ids.getOrPut(value) {
      values.add(value)
      InternId(values.size - 1)
    }
  }

  override fun unIntern(id: InternId): T = synchronized(values) {
    values.getOrNull(id.value) ?: throw IllegalArgumentException("Unknown intern id ${id.value}")
  }
}
