// Stand-in for the IDE platform's lookup items, events, focus degrees and listeners.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.lookup.impl.LookupImpl

open class LookupElement(val lookupString: String) {
  override fun toString() = lookupString
}

class LookupEvent(val lookup: LookupImpl)

enum class LookupFocusDegree { FOCUSED, UNFOCUSED }

interface LookupListener {
  fun lookupShown(event: LookupEvent) {}
  fun lookupCanceled(event: LookupEvent) {}
  fun currentItemChanged(event: LookupEvent) {}
  fun uiRefreshed() {}
  fun focusDegreeChanged() {}
}
