/*
 * A completion lookup behind an interface, plus two-way conversion between the protocol's focus
 * degree and the platform's LookupFocusDegree. The converters are exhaustive when expressions, so
 * a new constant in either enum stops compilation until it is mapped.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.jetbrains.rd.ide.model.CustomLookupFocusDegree
import org.jetbrains.concurrency.Promise

interface LookupWrapper {
  var prefix: String
  var selectedIndex: Int
  var lookupFocusDegree: LookupFocusDegree

  /**
   * The handler receives a range of item indices and resolves with the elements for it.
   */
  fun setMissingItemHandler(handler: (IntRange) -> Promise<List<LookupElement>>)
  fun addListener(listener: LookupWrapperListener)
  /**
   * itemCount is passed separately from items, so it can differ from items.size.
   */
  fun setVisibleItemsAsync(items: List<LookupElement>, itemCount: Int): Promise<Unit>
  fun queryItems(indices: IntRange): Promise<List<LookupElement>>
  fun hide()
  fun show()
}

fun toFocusDegree(focusDegree: CustomLookupFocusDegree): LookupFocusDegree = when (focusDegree) {
  CustomLookupFocusDegree.FOCUSED -> LookupFocusDegree.FOCUSED
  CustomLookupFocusDegree.UNFOCUSED -> LookupFocusDegree.UNFOCUSED
}

fun LookupFocusDegree.toProtocol(): CustomLookupFocusDegree = when (this) {
  LookupFocusDegree.FOCUSED -> CustomLookupFocusDegree.FOCUSED
  LookupFocusDegree.UNFOCUSED -> CustomLookupFocusDegree.UNFOCUSED
}
