/*
 * Adapts a reactive protocol lookup model to the LookupWrapper interface, turning protocol
 * completion items into IDE lookup elements and back through two injected asynchronous converters.
 * Writes to prefix, selection, focus and items are skipped once the lookup lifetime has ended or
 * when the value is unchanged, and selection and focus writes made off the EDT are queued to it.
 * The model's queryItems calls are answered by whatever handler setMissingItemHandler last stored.
 * Listeners are subscribed to the model's properties for the lookup lifetime, and a counter lets
 * only the newest pending visible-items update reach the model.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.CustomLookupItemsModel
import com.jetbrains.rd.ide.model.CustomLookupModel
import com.jetbrains.rd.ide.model.IndexRange
import com.jetbrains.rd.platform.util.toAsyncPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.valueOrDefault
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.cancelledPromise
import org.jetbrains.concurrency.resolvedPromise
import java.util.concurrent.atomic.AtomicInteger

class LookupModelWrapper(
  private val lookupModel: CustomLookupModel,
  private val lookupProperty: IProperty<CustomLookupModel?>,
  private val lookupLifetime: Lifetime,
  private val protocolToLookupElement: (List<CompletionItem>) -> Promise<List<LookupElement>>,
  private val lookupElementToProtocol: (List<LookupElement>) -> Promise<List<CompletionItem>>
) : LookupWrapper {

  /**
   * Bumped by each setVisibleItemsAsync call that passes the lifetime check; a converted result is
   * written only if no later call bumped it meanwhile, so with calls stamped 1 and 2 both pending,
   * only 2 writes.
   */
  private val updateCounter = AtomicInteger()
  /**
   * Stays null until setMissingItemHandler is called; while null, item queries from the model are
   * answered with an empty list.
   */
  private var itemHandler: ((IntRange) -> Promise<List<LookupElement>>)? = null

  init {
    // Item requests coming from the model are answered by the missing item handler
    lookupModel.queryItems.set { _, range ->
      val task = RdTask<List<CompletionItem>>()
      // Read once into a local so the null check and the call see the same handler even if
      // setMissingItemHandler runs in between.
      val handler = itemHandler
      if (handler == null) {
        task.set(emptyList())
      }
      else {
        // The protocol range end is used as the inclusive IntRange end, matching queryItems below,
        // which builds IndexRange from first and last, so 5..9 becomes IndexRange(5, 9) and back
        // to 5..9.
        handler(IntRange(range.start, range.end))
          .thenAsync { lookupElementToProtocol(it) }
          .onSuccess { task.set(it) }
          .onError { task.fault(it) }
      }
      // Returned at once and completed later, with a fault if the handler or the conversion fails.
      task
    }
  }

  override var prefix: String
    get() {
      return lookupModel.prefix.valueOrDefault("")
    }
    set(value) {
      // Compares against the model's current prefix through the getter, so repeating the same
      // prefix sends no change to the model.
      if (!lookupLifetime.isAlive || prefix == value) return
      lookupModel.prefix.set(value)
    }

  override var selectedIndex: Int
    get() {
      return lookupModel.selectedIndex.valueOrDefault(0)
    }
    set(value) {
      // On the EDT the write happens now; otherwise it is queued, and both checks are repeated
      // inside the queued block because the lifetime or value may change before it runs.
      if (ApplicationManager.getApplication().isDispatchThread) {
        if (lookupLifetime.isAlive && selectedIndex != value) {
          lookupModel.selectedIndex.set(value)
        }
      }
      else {
        ApplicationManager.getApplication().invokeLater({
                                                          if (!lookupLifetime.isAlive) {
                                                            return@invokeLater
                                                          }
                                                          if (selectedIndex == value) {
                                                            return@invokeLater
                                                          }
                                                          lookupModel.selectedIndex.set(value)
                                                        }, ModalityState.defaultModalityState())
      }
    }

  override var lookupFocusDegree: LookupFocusDegree
    get() {
      // A focus degree the model has not set yet reads as UNFOCUSED.
      return toFocusDegree(lookupModel.focusDegree.valueOrNull ?: return LookupFocusDegree.UNFOCUSED)
    }
    set(value) {
      if (ApplicationManager.getApplication().isDispatchThread) {
        if (lookupLifetime.isAlive && lookupFocusDegree != value) {
          lookupModel.focusDegree.set(value.toProtocol())
        }
      }
      else {
        ApplicationManager.getApplication().invokeLater({
                                                          if (!lookupLifetime.isAlive) {
                                                            return@invokeLater
                                                          }
                                                          if (lookupFocusDegree == value) {
                                                            return@invokeLater
                                                          }
                                                          lookupModel.focusDegree.set(value.toProtocol())
                                                        }, ModalityState.defaultModalityState())
      }
    }

  override fun setMissingItemHandler(handler: (IntRange) -> Promise<List<LookupElement>>) {
    itemHandler = handler
  }

  override fun addListener(listener: LookupWrapperListener) {
    if (!lookupLifetime.isAlive) {
      return
    }

    // hidden() is also sent on termination, so a listener can get it both when isShown turns false
    // and when the lifetime ends.
    lookupLifetime.onTermination { listener.hidden() }
    lookupModel.isShown.advise(lookupLifetime) { if (it) listener.shown() else listener.hidden() }
    lookupModel.prefix.advise(lookupLifetime) { listener.prefixChanged(it) }
    lookupModel.focusDegree.advise(lookupLifetime) { listener.focusDegreeChanged(toFocusDegree(it)) }
    lookupModel.selectedIndex.advise(lookupLifetime) { listener.selectedIndexChanged(it) }
    // Null item models are skipped; others are converted asynchronously and handed to the listener
    // on the EDT.
    lookupModel.items.adviseNotNull(lookupLifetime) { model ->
      protocolToLookupElement(model.lookupItems).onSuccessInEdt { elements ->
        listener.visibleItemsChanged(elements, model.lookupItemCount)
      }
    }
  }

  override fun setVisibleItemsAsync(items: List<LookupElement>, itemCount: Int): Promise<Unit> {
    if (!lookupLifetime.isAlive) {
      return cancelledPromise()
    }

    // The stamp is taken before the early return below, so even a skipped call makes any earlier
    // pending update stale.
    val update = updateCounter.incrementAndGet()
    val oldValue = lookupModel.items.value
    // Cheap pre-check before conversion: element lookup strings are compared with the current
    // items' shortText, and a match with the same count returns a cancelled promise.
    if (oldValue != null &&
        itemCount == oldValue.lookupItemCount &&
        areEqual(items, oldValue.lookupItems, { it.lookupString }, { it.shortText })) {
      return cancelledPromise()
    }
    return lookupElementToProtocol(items).thenInEdt { completionItems ->
      if (!lookupLifetime.isAlive) {
        return@thenInEdt
      }
      // A newer call has started since this one, so its result is dropped.
      if (update != updateCounter.get()) {
        return@thenInEdt
      }
      val model = lookupModel.items.value
      // Checked again after conversion, now shortText against shortText, because the model may
      // have changed while converting.
      if (model != null &&
          itemCount == model.lookupItemCount &&
          areEqual(completionItems, model.lookupItems, { it.shortText }, { it.shortText })) {
        return@thenInEdt
      }
      lookupModel.items.value = CustomLookupItemsModel(completionItems, itemCount, 0)
    }
  }

  override fun queryItems(indices: IntRange): Promise<List<LookupElement>> {
    val range = IndexRange(indices.first, indices.last)
    // Reference identity: only the model currently published in lookupProperty is queried; once it
    // is replaced or hidden, queries return an empty list.
    if (lookupProperty.value !== lookupModel) {
      return resolvedPromise(listOf())
    }
    // The request is bound to lookupLifetime and its protocol items are converted back to lookup
    // elements.
    return lookupModel.queryItems.start(lookupLifetime, range).toAsyncPromise(lookupLifetime).thenAsync { protocolToLookupElement(it) }
  }

  override fun hide() {
    // Keeps this wrapper from clearing a newer model that has replaced it in the shared property.
    if (lookupProperty.value !== lookupModel) {
      return
    }

    // Hiding clears the shared property instead of setting isShown to false.
    lookupProperty.set(null)
  }

  override fun show() {
    if (!lookupLifetime.isAlive) {
      return
    }

    // show() is a one-way switch here; repeated calls leave isShown untouched.
    if (lookupModel.isShown.valueOrNull == true) {
      return
    }

    lookupModel.isShown.set(true)
  }

  companion object {
    // Compares two lists element by element through the given mappings; a missing second list never matches
    private inline fun <U, V, R : Comparable<R>> areEqual(first: List<U>, second: List<V>?, firstMapping: (U) -> R, secondMapping: (V) -> R): Boolean {
      if (second == null || first.size != second.size) {
        return false
      }
      // Pairs are compared with ==, so two empty lists are equal, and lists of different sizes
      // fail before any mapping runs.
      if (!first.indices.all { firstMapping(first[it]) == secondMapping(second[it]) }) {
        return false
      }
      return true
    }

    // Runs the handler on the EDT once this promise is resolved
    private fun <T> Promise<T>.thenInEdt(handler: (T) -> Unit) : Promise<Unit> {
      // Errors from the source promise pass through, and an exception thrown by the handler on the
      // EDT becomes the error of the returned promise.
      return this.thenAsync { value ->
        val result = AsyncPromise<Unit>()
        ApplicationManager.getApplication().invokeLater({
                                                          try {
                                                            handler(value)
                                                            result.setResult(Unit)
                                                          }
                                                          catch (e: Throwable) {
                                                            result.setError(e)
                                                          }
                                                        }, ModalityState.defaultModalityState())
        result
      }
    }

    /**
     * Returns the source promise itself, so an exception thrown by the EDT handler is not reported
     * through it.
     */
    private fun <T> Promise<T>.onSuccessInEdt(handler: (T) -> Unit) : Promise<T> {
      return this.onSuccess { value ->
        ApplicationManager.getApplication().invokeLater({ handler(value) }, ModalityState.defaultModalityState())
      }
    }
  }
}
