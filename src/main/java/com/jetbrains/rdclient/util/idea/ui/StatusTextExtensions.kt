/*
 * Keeps a status text equal to the latest value of emptyText until the lifetime ends.
 */
package com.jetbrains.rdclient.util.idea.ui

import com.intellij.util.ui.StatusText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView

fun StatusText.bindToBeEmptyText(lifetime: Lifetime, emptyText: IPropertyView<String>) {
  emptyText.advise(lifetime) { text = it }
}
