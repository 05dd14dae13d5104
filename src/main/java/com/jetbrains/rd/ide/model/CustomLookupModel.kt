/*
 * Protocol side of a completion lookup: a call that fetches items for an index range, and reactive
 * state for prefix, selection, focus and visibility that stays unset until assigned.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

class CustomLookupModel {
  val queryItems = RdCall<IndexRange, List<CompletionItem>>()
  val prefix = OptProperty<String>()
  val selectedIndex = OptProperty<Int>()
  val focusDegree = OptProperty<CustomLookupFocusDegree>()
  val isShown = OptProperty<Boolean>()
  val items = Property<CustomLookupItemsModel?>(null)
}

/**
 * Besides the item list, it carries the total item count and the index of the first listed item.
 */
data class CustomLookupItemsModel(val lookupItems: List<CompletionItem>, val lookupItemCount: Int, val firstItemIndex: Int)

data class CompletionItem(val shortText: String)

data class IndexRange(val start: Int, val end: Int)

enum class CustomLookupFocusDegree { FOCUSED, UNFOCUSED }
