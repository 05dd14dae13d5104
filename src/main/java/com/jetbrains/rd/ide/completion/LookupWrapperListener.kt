/*
 * Callbacks matching each LookupWrapper state change, and an EventMask whose flags all default to
 * false, so a default mask lets every event through.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree

interface LookupWrapperListener {
  fun prefixChanged(prefix: String)
  fun selectedIndexChanged(index: Int)
  fun focusDegreeChanged(lookupFocusDegree: LookupFocusDegree)
  fun visibleItemsChanged(items: List<LookupElement>, itemCount: Int)
  fun hidden()
  fun shown()

  data class EventMask(
    val ignorePrefixChange: Boolean = false,
    val ignoreSelectedIndexChange: Boolean = false,
    val ignoreFocusDegreeChange: Boolean = false,
    val ignoreVisibleItemsChange: Boolean = false,
    val ignoreHiding: Boolean = false,
    val ignoreShowing: Boolean = false
  )
}
