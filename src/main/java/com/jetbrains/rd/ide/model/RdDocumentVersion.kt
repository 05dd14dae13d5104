/*
 * Document versions and their marshallers. The abstract type hands reads and writes to the
 * polymorphic serializers, so registered subtypes decide the wire form. RdDocumentVersion writes
 * only its int, with no type tag of its own, and reads it back into a new instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

abstract class AbstractDocumentVersion {
  companion object : IMarshaller<AbstractDocumentVersion> {
    override val _type: KClass<AbstractDocumentVersion> = AbstractDocumentVersion::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = ctx.serializers.readPolymorphic(ctx, buffer, this)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AbstractDocumentVersion) = ctx.serializers.writePolymorphic(ctx, buffer, value)
  }
}

data class RdDocumentVersion(val value: Int) : AbstractDocumentVersion(), Comparable<RdDocumentVersion> {
  /**
   * Ordered by value alone, so RdDocumentVersion(3) sorts before RdDocumentVersion(5).
   */
  override fun compareTo(other: RdDocumentVersion): Int = value.compareTo(other.value)

  companion object : IMarshaller<RdDocumentVersion> {
    override val _type: KClass<RdDocumentVersion> = RdDocumentVersion::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdDocumentVersion(buffer.readInt())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentVersion) = buffer.writeInt(value.value)
  }
}
