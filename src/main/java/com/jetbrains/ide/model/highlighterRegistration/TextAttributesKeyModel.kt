/*
 * Base of the text attributes key models. Its marshaller encodes no fields itself but hands each
 * read and write to the polymorphic serializers, so the concrete subtype, such as
 * IdeaTextAttributesKey, is chosen by the types registered in the serialization context.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

abstract class TextAttributesKeyModel {
    abstract val externalName: String

    companion object : IMarshaller<TextAttributesKeyModel> {
        override val _type: KClass<TextAttributesKeyModel> = TextAttributesKeyModel::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextAttributesKeyModel =
            ctx.serializers.readPolymorphic(ctx, buffer, this)

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextAttributesKeyModel) =
            ctx.serializers.writePolymorphic(ctx, buffer, value)
    }
}
