// Stand-in for the protocol library's bindable base: a model object that holds named extensions.
package com.jetbrains.rd.framework.base

import kotlin.reflect.KClass

open class RdBindableBase {
  private val extensions = HashMap<String, Any>()

  fun <T : Any> getOrCreateExtension(name: String, clazz: KClass<T>, create: () -> T): T {
    val existing = extensions.getOrPut(name, create)
    require(clazz.javaObjectType.isInstance(existing)) { "Extension '$name' is ${existing::class.simpleName}, not ${clazz.simpleName}" }
    @Suppress("UNCHECKED_CAST")
    return existing as T
  }

  inline fun <reified T : Any> getOrCreateExtension(name: String, noinline create: () -> T): T =
    getOrCreateExtension(name, T::class, create)
}
