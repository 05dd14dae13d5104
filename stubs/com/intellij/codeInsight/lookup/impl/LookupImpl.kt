// Stand-in for the IDE platform's completion lookup: a list of items with a prefix, a selection, a focus degree and a shown state, each change reported to its listeners.
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.DefaultListModel
import javax.swing.JList

interface PrefixChangeListener {
  fun afterAppend(c: Char) {}
  fun afterTruncate() {}
}

class LookupImpl : Disposable {
  private val lookupListeners = ArrayList<LookupListener>()
  private val prefixListeners = ArrayList<PrefixChangeListener>()
  private val model = DefaultListModel<Any>()

  val list: JList<Any> = JList(model)
  val dummyItem = LookupElement("")

  var prefix = ""
    private set
  var isShown = false
    private set
  var isLookupDisposed = false
    private set
  var isSelectionTouched = false
    private set

  val items: List<LookupElement> get() = (0 until model.size()).map { model.getElementAt(it) as LookupElement }

  val visibleItems: List<LookupElement>
    get() = list.firstVisibleIndex.let { first -> if (first < 0) emptyList() else items.subList(first, list.lastVisibleIndex + 1) }

  var selectedIndex: Int
    get() = list.selectedIndex
    set(value) {
      if (list.selectedIndex == value) return
      list.selectedIndex = value
      fire { it.currentItemChanged(LookupEvent(this)) }
    }

  var lookupFocusDegree = LookupFocusDegree.FOCUSED
    set(value) {
      if (field == value) return
      field = value
      fire { it.focusDegreeChanged() }
    }

  fun addLookupListener(listener: LookupListener) {
    lookupListeners.add(listener)
  }

  fun addPrefixChangeListener(listener: PrefixChangeListener, parent: Disposable) {
    prefixListeners.add(listener)
    Disposer.register(parent, Disposable { prefixListeners.remove(listener) })
  }

  fun appendPrefix(c: Char, refresh: Boolean) {
    prefix += c
    prefixListeners.toList().forEach { it.afterAppend(c) }
    if (refresh) refreshUi(false, true)
  }

  fun truncatePrefix(preserveSelection: Boolean, hideOffset: Int, refresh: Boolean) {
    if (prefix.isEmpty()) return
    prefix = prefix.dropLast(1)
    prefixListeners.toList().forEach { it.afterTruncate() }
    if (refresh) refreshUi(false, true)
  }

  fun setItems(items: List<LookupElement>, itemCount: Int) {
    model.clear()
    items.forEach { model.addElement(it) }
    repeat(itemCount - items.size) { model.addElement(dummyItem) }
    refreshUi(false, false)
  }

  fun markSelectionTouched() {
    isSelectionTouched = true
  }

  fun refreshUi(mayCheckReused: Boolean, onExplicitAction: Boolean) {
    // This stub ignores both arguments and only notifies listeners, whereas the platform's
    // LookupImpl also updates and resizes the list on screen.
    fire { it.uiRefreshed() }
  }

  fun showLookup(): Boolean {
    if (isShown || isLookupDisposed) return false
    isShown = true
    fire { it.lookupShown(LookupEvent(this)) }
    refreshUi(false, false)
    return true
  }

  fun hide() {
    if (isLookupDisposed) return
    isShown = false
    fire { it.lookupCanceled(LookupEvent(this)) }
    Disposer.dispose(this)
  }

  override fun dispose() {
    isLookupDisposed = true
  }

  private fun fire(event: (LookupListener) -> Unit) = lookupListeners.toList().forEach(event)
}
