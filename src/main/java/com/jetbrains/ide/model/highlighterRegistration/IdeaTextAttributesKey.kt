/*
 * A text attributes key identified by its external name, with an optional fallback key of any
 * registered subtype of TextAttributesKeyModel.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import kotlin.reflect.KClass

data class IdeaTextAttributesKey(
    override val externalName: String,
    val fallback: TextAttributesKeyModel?
) : TextAttributesKeyModel() {
    companion object : IMarshaller<IdeaTextAttributesKey> {
        override val _type: KClass<IdeaTextAttributesKey> = IdeaTextAttributesKey::class

        /**
         * Reads in the order write uses: the name, a presence flag, then the fallback through the
         * polymorphic serializers only when the flag is true. Changing either side alone breaks
         * the wire format.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaTextAttributesKey = IdeaTextAttributesKey(
            buffer.readString(),
            if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel) else null
        )

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaTextAttributesKey) {
            buffer.writeString(value.externalName)
            buffer.writeNullable(value.fallback) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
    }
}
