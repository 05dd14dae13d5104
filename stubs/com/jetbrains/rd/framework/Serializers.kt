// Stand-in for the protocol library's serialization: marshallers, registered polymorphic types and the context.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

interface IMarshaller<T : Any> {
  val _type: KClass<T>
  fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T
  fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

class Serializers {
  private val marshallers = HashMap<String, IMarshaller<*>>()

  fun register(marshaller: IMarshaller<*>) {
    marshallers[typeId(marshaller._type)] = marshaller
  }

  fun <T : Any> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IMarshaller<T>): T {
    val id = buffer.readString()
    val marshaller = marshallers[id] ?: throw IllegalStateException("Type $id is not registered")
    val value = marshaller.read(ctx, buffer)
    check(abstractDeclaration._type.isInstance(value)) { "Type $id is not a ${abstractDeclaration._type.simpleName}" }
    @Suppress("UNCHECKED_CAST")
    return value as T
  }

  fun <T : Any> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
    val id = typeId(value::class)
    @Suppress("UNCHECKED_CAST")
    val marshaller = marshallers[id] as? IMarshaller<T> ?: throw IllegalStateException("Type $id is not registered")
    // The type's qualified name goes on the wire as a plain string, and no length is written ahead
    // of the value; the protocol library writes a numeric type id and the value's length instead.
    buffer.writeString(id)
    marshaller.write(ctx, buffer, value)
  }

  private fun typeId(type: KClass<*>): String = type.qualifiedName ?: throw IllegalArgumentException("Anonymous type $type")
}

class SerializationCtx(val serializers: Serializers, val internRoots: Map<String, IInternRoot<*>> = emptyMap())
