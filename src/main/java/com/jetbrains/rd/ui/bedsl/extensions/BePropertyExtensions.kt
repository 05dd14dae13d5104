package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty

// Two-way: the target takes the property's value, and the property follows the target's changes
fun <T : Any> IProperty<T>.bind(lifetime: Lifetime, target: IOptProperty<T>) {
    advise(lifetime) { target.set(it) }
    target.change.advise(lifetime) { value = it }
}

fun <T> IOptPropertyView<List<T>>.valueOrEmpty(): List<T> = valueOrNull ?: emptyList()
