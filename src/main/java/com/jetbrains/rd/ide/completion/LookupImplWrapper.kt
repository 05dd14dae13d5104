/*
 * Adapts an IntelliJ LookupImpl to the LookupWrapper interface so the completion popup can be
 * driven from outside. Setters for prefix, selection and focus degree forward to the lookup and do
 * nothing once it is disposed, while registered listeners receive shown, hidden, selection, focus,
 * prefix and visible-item events back. Items arrive through setVisibleItemsAsync; after the first
 * push, UI refreshes, selection changes and painting of the placeholder item schedule a debounced
 * request to the missing-item handler for rows from the first visible one onward. An update
 * counter drops requests scheduled before a newer push, and a flag allows one request in flight.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.PrefixChangeListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JList
import javax.swing.ListCellRenderer
import kotlin.math.min

@Suppress("UnstableApiUsage")
internal class LookupImplWrapper(private val lookup: LookupImpl, private val hasAllItems: Boolean) : LookupWrapper {

  companion object {
    private const val PRELOAD_THRESHOLD = 12
    private const val HEAD_COUNT = 25
    /**
     * Rounds value up to a multiple of step, e.g. ceilBy(37, 25) = (61 / 25) * 25 = 50.
     */
    private fun ceilBy(value: Int, step: Int): Int = ((value + step - 1) / step) * step

    /**
     * Counts matching leading characters, e.g. "abc" and "abx" give 2; if one string starts the
     * other, the shorter length is returned.
     */
    private fun getCommonPrefixLength(a: String, b: String): Int {
      val min = min(a.length, b.length)
      for (i in 0 until min) {
        if (a[i] != b[i]) return i
      }
      return min
    }

    /**
     * Replaces the list renderer with one that paints through the previous renderer first, then
     * reports the painted value.
     */
    private fun JList<Any>.addCellRendererListener(listener: (Any) -> Unit) {
      val delegate = cellRenderer
      cellRenderer = ListCellRenderer<Any> { list, value, index, isSelected, cellHasFocus ->
        val component = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
        listener(value)
        component
      }
    }
  }

  private val listeners = mutableListOf<LookupWrapperListener>()
  /**
   * Set while the prefix setter edits the lookup, so per-character prefix callbacks stay silent
   * and listeners hear one final prefix.
   */
  private var isChangingPrefix = false
  private var itemHandler: ((IntRange) -> Promise<List<LookupElement>>)? = null

  /**
   * Updates queued here run after a 250 ms delay; the queue is active from creation.
   */
  private val queue = MergingUpdateQueue("", 250, true, null)

  private val isUpdating = AtomicBoolean(false)
  /**
   * Incremented on every item push; zero means no items were pushed yet, and a changed value marks
   * a queued query as stale.
   */
  private val updateCounter = AtomicInteger(0)

  init {
    lookup.addLookupListener(object : LookupListener {
      override fun uiRefreshed() {
        scheduleItemQuery()
      }

      override fun currentItemChanged(event: LookupEvent) {
        scheduleItemQuery()
      }
    })
    // rendering the placeholder item means a not yet loaded item became visible
    lookup.list.addCellRendererListener { item ->
      if (item === lookup.dummyItem) scheduleItemQuery()
    }
  }

  /**
   * Selection is exposed relative to this row, which is 0 when all items are present or when the
   * list reports no visible row.
   */
  private val firstVisibleIndexOrZero: Int
    get() = lookup.list.firstVisibleIndex.takeIf { it >= 0 && !hasAllItems } ?: 0

  override var prefix: String
    get() = lookup.prefix
    set(value) {
      if (lookup.prefix == value) return
      if (lookup.isLookupDisposed) return

      require(!isChangingPrefix)
      isChangingPrefix = true
      try {
        val prefix = lookup.prefix
        val commonPrefixLength = getCommonPrefixLength(prefix, value)

        // Drops characters past the shared part, then appends the rest, e.g. "abc" to "abd"
        // truncates once and appends 'd'.
        repeat(prefix.length - commonPrefixLength) {
          lookup.truncatePrefix(true, 0, false)
        }

        for (i in commonPrefixLength until value.length)
          lookup.appendPrefix(value[i], false)

        lookup.refreshUi(false, true)
      }
      finally {
        isChangingPrefix = false
      }
      for (listener in listeners)
        listener.prefixChanged(lookup.prefix)
    }

  override var selectedIndex: Int
    get() = lookup.selectedIndex - firstVisibleIndexOrZero
    set(value) {
      if (lookup.isLookupDisposed) return
      lookup.selectedIndex = value + firstVisibleIndexOrZero
    }

  override var lookupFocusDegree: LookupFocusDegree
    get() = lookup.lookupFocusDegree
    set(value) {
      if (lookup.isLookupDisposed) return
      if (lookup.lookupFocusDegree == value) return
      lookup.lookupFocusDegree = value
      // The selection mark and UI refresh are run on the event dispatch thread.
      runInEdt {
        if (value == LookupFocusDegree.FOCUSED) lookup.markSelectionTouched()
        lookup.refreshUi(true, false)
      }
    }

  override fun setMissingItemHandler(handler: (IntRange) -> Promise<List<LookupElement>>) {
    itemHandler = handler
  }

  override fun addListener(listener: LookupWrapperListener) {
    if (lookup.isLookupDisposed) return
    Disposer.register(lookup, Disposable {})
    lookup.addLookupListener(object : LookupListener {
      override fun lookupShown(event: LookupEvent) {
        listener.shown()
      }

      override fun currentItemChanged(event: LookupEvent) {
        listener.selectedIndexChanged(selectedIndex)
      }

      override fun uiRefreshed() {
        if (!lookup.isShown) return
        val items = lookup.items
        // When the lookup reports no visible items, listeners get at most the first HEAD_COUNT
        // items together with the full count.
        if (items.isEmpty()) listener.visibleItemsChanged(emptyList(), 0)
        else lookup.visibleItems.also {
          if (it.isNotEmpty()) listener.visibleItemsChanged(it, it.size)
          else {
            val head = if (items.size > HEAD_COUNT) items.subList(0, HEAD_COUNT) else items
            listener.visibleItemsChanged(head, items.size)
          }
        }
      }

      override fun focusDegreeChanged() {
        listener.focusDegreeChanged(lookupFocusDegree)
      }

      override fun lookupCanceled(event: LookupEvent) {
        listener.hidden()
      }
    })

    // changes made through the prefix setter are reported once it has finished
    lookup.addPrefixChangeListener(object : PrefixChangeListener {
      override fun afterAppend(c: Char) {
        // Prefix edits made inside the lookup itself are reported per character.
        if (!isChangingPrefix) listener.prefixChanged(lookup.prefix)
      }

      override fun afterTruncate() {
        if (!isChangingPrefix) listener.prefixChanged(lookup.prefix)
      }
    }, lookup)

    listeners.add(listener)
  }

  override fun setVisibleItemsAsync(items: List<LookupElement>, itemCount: Int): Promise<Unit> {
    if (lookup.isLookupDisposed) {
      return Promises.cancelledPromise()
    }
    // Bumping the counter before replacing items makes any query queued for the previous items
    // return without calling the handler.
    updateCounter.incrementAndGet()
    lookup.setItems(items, itemCount)

    return Promises.resolvedPromise()
  }


  override fun queryItems(indices: IntRange): Promise<List<LookupElement>> {
    val items = lookup.items
    // A range outside the current items yields an empty list; a valid range is copied so later
    // item changes do not alter the result.
    if (indices.first < 0 || indices.last >= items.size) return Promises.resolvedPromise(emptyList())
    return Promises.resolvedPromise(items.subList(indices.first, indices.endInclusive + 1).toList())
  }

  override fun hide() {
    if (lookup.isLookupDisposed) return
    lookup.hide()
  }

  override fun show() {
    if (lookup.isLookupDisposed) return
    lookup.showLookup()
  }

  private fun scheduleItemQuery() {
    val updateId = updateCounter.get()
    // No items were pushed yet, so there is nothing to complete.
    if (updateId == 0) return
    queue.queue(object : Update("") {
      override fun run() {
        if (updateCounter.get() != updateId || lookup.isLookupDisposed) return
        val handler = itemHandler ?: return
        if (!isUpdating.compareAndSet(false, true)) return
        val first = firstVisibleIndexOrZero
        // Requests from the first visible row up to a HEAD_COUNT boundary at least
        // PRELOAD_THRESHOLD rows past one page, e.g. first 10 gives ceilBy(47, 25) = 50, so rows
        // 10 until 50.
        val last = ceilBy(first + HEAD_COUNT + PRELOAD_THRESHOLD, HEAD_COUNT)
        // The in-flight flag is cleared whether the handler's promise succeeds or fails.
        handler(first until last).onProcessed { isUpdating.set(false) }
      }
    })
  }
}
