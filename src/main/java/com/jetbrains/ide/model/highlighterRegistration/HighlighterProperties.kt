/*
 * A value type with no state: its marshaller writes nothing and reads back a fresh instance, and
 * any two instances are equal with a hash code of 0, so instances are interchangeable, also as map
 * keys.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

class HighlighterProperties {
    companion object : IMarshaller<HighlighterProperties> {
        override val _type: KClass<HighlighterProperties> = HighlighterProperties::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterProperties = HighlighterProperties()

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterProperties) {}
    }

    override fun equals(other: Any?): Boolean = other is HighlighterProperties

    override fun hashCode(): Int = 0

    override fun toString(): String = "HighlighterProperties"
}
