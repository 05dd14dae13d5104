/*
 * Tests the two-way mirroring between a lookup popup and its protocol model. The model side is a
 * LookupModelWrapper over the model, the nullable property holding it and a lifetime, plus
 * converters between completion items and lookup elements; the popup side is a LookupImplWrapper.
 * connect joins them with one MirroringLookupWrapperListener per direction, and each listener
 * forwards what its source wrapper reports to the other side unless that direction's EventMask
 * ignores the event. Swing work runs through edt so follow-up events are handled before each
 * assertion.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.PrefixChangeListener
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.ClientIdService
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.CustomLookupFocusDegree
import com.jetbrains.rd.ide.model.CustomLookupItemsModel
import com.jetbrains.rd.ide.model.CustomLookupModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.resolvedPromise
import org.junit.jupiter.api.Test
import java.awt.Point
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.JViewport
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class LookupMirroringTest {
  private val lifetime = LifetimeDefinition()
  private val lookup = LookupImpl()
  private val model = CustomLookupModel()
  private val property = Property<CustomLookupModel?>(model)
  /**
   * Items convert by text in both directions: a CompletionItem's shortText becomes the element's
   * lookup string, and the lookup string becomes a CompletionItem again.
   */
  private val modelWrapper = LookupModelWrapper(model, property, lifetime,
    { items -> resolvedPromise(items.map { LookupElement(it.shortText) }) },
    { elements -> resolvedPromise(elements.map { CompletionItem(it.lookupString) }) })
  /**
   * Built with true; the last test also builds a wrapper with false, and the two read the scroll
   * state differently.
   */
  private val lookupWrapper = LookupImplWrapper(lookup, true)

  private fun edt(action: () -> Unit) {
    SwingUtilities.invokeAndWait(action)
    // Three empty rounds on the event thread let work that the action posted back to it run before
    // the caller asserts.
    repeat(3) { SwingUtilities.invokeAndWait {} }
  }

  private fun connect(modelToLookup: LookupWrapperListener.EventMask = LookupWrapperListener.EventMask(),
                      lookupToModel: LookupWrapperListener.EventMask = LookupWrapperListener.EventMask()) = edt {
    // The third argument is the wrapper the events come from. The client-id test checks that
    // forwarded changes run under the id that was current when connect ran.
    modelWrapper.addListener(MirroringLookupWrapperListener(lookupWrapper, modelToLookup, modelWrapper))
    lookupWrapper.addListener(MirroringLookupWrapperListener(modelWrapper, lookupToModel, lookupWrapper))
  }

  /**
   * Item texts on each side, used to compare the two lists; the model's list is null until it has
   * items.
   */
  private fun LookupImpl.strings() = items.map { it.lookupString }
  private fun CustomLookupModel.strings() = items.value?.lookupItems?.map { it.shortText }

  @Test
  fun `lookup and model stay in step both ways`() {
    // With the default masks, every change below is expected to appear on the other side.
    connect()
    edt { model.isShown.set(true) }
    assertTrue(lookup.isShown)

    edt { lookup.appendPrefix('f', true) }
    assertEquals("f", model.prefix.valueOrNull)
    edt { model.prefix.set("fox") }
    assertEquals("fox", lookup.prefix)
    edt { model.prefix.set("foo") }
    assertEquals("foo", lookup.prefix)
    assertEquals("foo", model.prefix.valueOrNull)

    // Model items are converted and shown in the lookup, and the model keeps its own list as set.
    edt { model.items.value = CustomLookupItemsModel(listOf(CompletionItem("foo"), CompletionItem("fooBar")), 2, 0) }
    assertEquals(listOf("foo", "fooBar"), lookup.strings())
    assertEquals(listOf("foo", "fooBar"), model.strings())
    // Items set on the lookup flow back through the second converter, and the lookup's count
    // arrives as lookupItemCount.
    edt { lookup.setItems(listOf(LookupElement("foo"), LookupElement("food"), LookupElement("fool")), 3) }
    assertEquals(listOf("foo", "food", "fool"), model.strings())
    assertEquals(3, model.items.value?.lookupItemCount)

    // The selection index maps one-to-one in both directions.
    edt { model.selectedIndex.set(2) }
    assertEquals(2, lookup.selectedIndex)
    edt { lookup.selectedIndex = 1 }
    assertEquals(1, model.selectedIndex.valueOrNull)

    // Focus degree values map by name between the model enum and LookupFocusDegree.
    edt { model.focusDegree.set(CustomLookupFocusDegree.UNFOCUSED) }
    assertEquals(LookupFocusDegree.UNFOCUSED, lookup.lookupFocusDegree)
    edt { lookup.lookupFocusDegree = LookupFocusDegree.FOCUSED }
    assertEquals(CustomLookupFocusDegree.FOCUSED, model.focusDegree.valueOrNull)

    // Hiding the popup empties the property that holds the model.
    edt { lookup.hide() }
    assertNull(property.value)
  }

  @Test
  fun `model focus and hiding reach the lookup, and an ended lifetime hides it`() {
    connect()
    edt { lookup.showLookup() }
    assertEquals(true, model.isShown.valueOrNull)
    // Unfocusing leaves the selection untouched, and focusing marks it as touched.
    edt { model.focusDegree.set(CustomLookupFocusDegree.UNFOCUSED) }
    assertFalse(lookup.isSelectionTouched)
    edt { model.focusDegree.set(CustomLookupFocusDegree.FOCUSED) }
    assertTrue(lookup.isSelectionTouched)
    // Hiding from the model side disposes the popup.
    edt { model.isShown.set(false) }
    assertTrue(lookup.isLookupDisposed)

    // A separate pair with its own lifetime and empty item converters, mirrored only from model to
    // lookup.
    val other = LookupImpl()
    val otherModel = CustomLookupModel()
    val otherLifetime = LifetimeDefinition()
    val wrapper = LookupModelWrapper(otherModel, Property(otherModel), otherLifetime, { resolvedPromise(emptyList()) }, { resolvedPromise(emptyList()) })
    edt {
      wrapper.addListener(MirroringLookupWrapperListener(LookupImplWrapper(other, true), LookupWrapperListener.EventMask(), wrapper))
      otherModel.isShown.set(true)
    }
    assertTrue(other.isShown)
    // Ending the wrapper's lifetime disposes the popup it mirrors, and later writes through the
    // wrapper no longer reach the model.
    edt { otherLifetime.terminate() }
    assertTrue(other.isLookupDisposed)
    wrapper.prefix = "late"
    assertNull(otherModel.prefix.valueOrNull)
  }

  @Test
  fun `an event mask flag stops only its event`() {
    // Model-to-lookup ignores prefix and showing events; lookup-to-model ignores only changes to
    // the visible items.
    connect(modelToLookup = LookupWrapperListener.EventMask(ignorePrefixChange = true, ignoreShowing = true),
            lookupToModel = LookupWrapperListener.EventMask(ignoreVisibleItemsChange = true))
    edt {
      model.isShown.set(true)
      model.prefix.set("ab")
      model.selectedIndex.set(0)
    }
    // Neither the shown state nor the prefix crossed over to the lookup.
    assertFalse(lookup.isShown)
    assertEquals("", lookup.prefix)

    edt {
      lookup.showLookup()
      lookup.appendPrefix('x', true)
      lookup.setItems(listOf(LookupElement("x")), 1)
    }
    // The lookup's prefix still reaches the model, but its items do not, so the model has no
    // items.
    assertEquals("x", model.prefix.valueOrNull)
    assertNull(model.items.value)
    // Items from the model are not masked in that direction and arrive in the lookup.
    edt { model.items.value = CustomLookupItemsModel(listOf(CompletionItem("y")), 1, 0) }
    assertEquals(listOf("y"), lookup.strings())
  }

  @Test
  fun `the forwarded change runs under the client id of the forwarder's owner`() {
    // Needs a ClientIdService instance; the !! fails the test when there is none.
    val service = ClientIdService.tryGetInstance()!!
    val seen = mutableListOf<ClientId?>()
    // The owner id is in effect when connect runs, and the forwarded change is expected to carry
    // it.
    edt { service.clientIdValue = "owner" }
    connect()
    edt {
      // The id is switched before the model changes, so a recorded "owner" can only come from the
      // forwarding.
      service.clientIdValue = "other"
      lookup.addPrefixChangeListener(object : PrefixChangeListener {
        override fun afterAppend(c: Char) { seen.add(ClientId.current) }
      }, lookup)
    }
    edt { model.prefix.set("a") }
    // After forwarding, the thread's id is back to "other"; it is then cleared so later tests
    // start without one.
    SwingUtilities.invokeAndWait { assertEquals("other", service.clientIdValue); service.clientIdValue = null }
    // One append for the one-character prefix, made under the owner's id.
    assertEquals(listOf<ClientId?>(ClientId("owner")), seen)
  }

  @Test
  fun `a missing-item query is answered through the handler`() {
    // Reads the result synchronously, so it only sees promises that are already resolved when
    // onSuccess is attached; a pending promise gives null.
    fun query(range: IntRange): List<String>? {
      var result: List<String>? = null
      modelWrapper.queryItems(range).onSuccess { list -> result = list.map { it.lookupString } }
      return result
    }
    // Without a missing-item handler, queries answer with an empty list.
    assertEquals(emptyList(), query(0..1))

    lookup.setItems(listOf(LookupElement("a"), LookupElement("b"), LookupElement("c")), 3)
    // Queries go to the lookup's three items: 1..2 yields b and c, while 2..3 runs past the end
    // and yields nothing at all rather than a partial list.
    modelWrapper.setMissingItemHandler { lookupWrapper.queryItems(it) }
    assertEquals(listOf("b", "c"), query(1..2))
    assertEquals(emptyList(), query(2..3))

    // A failing handler's error reaches the caller with its message intact.
    modelWrapper.setMissingItemHandler { AsyncPromise<List<LookupElement>>().apply { setError(IllegalStateException("broken")) } }
    var error: Throwable? = null
    modelWrapper.queryItems(0..0).onError { error = it }
    assertEquals("broken", error?.message)

    // A handler that never answers is rejected once the wrapper's lifetime ends, which the onError
    // flag observes.
    val pending = AsyncPromise<List<LookupElement>>()
    modelWrapper.setMissingItemHandler { pending }
    var cancelled = false
    modelWrapper.queryItems(0..0).onError { cancelled = true }
    lifetime.terminate()
    assertTrue(cancelled)
    // With the model gone from the property, queries answer empty again.
    property.value = null
    assertEquals(emptyList(), query(0..0))
  }

  @Test
  fun `placeholders shown in the lookup ask the handler for the first page`() {
    // The handler may be called after setVisibleItemsAsync returns, hence the latch with a
    // timeout.
    val asked = CountDownLatch(1)
    var range: IntRange? = null
    lookupWrapper.setMissingItemHandler { range = it; asked.countDown(); resolvedPromise(emptyList<LookupElement>()) }
    // Two real items out of a total of 60: the lookup is filled to 60 rows, the rest with its
    // dummy item, and the handler is asked for the first 50 rows.
    edt { lookupWrapper.setVisibleItemsAsync(listOf(LookupElement("a"), LookupElement("b")), 60) }
    assertEquals(60, lookup.items.size)
    assertTrue(lookup.items[2] === lookup.dummyItem)
    assertTrue(asked.await(5, TimeUnit.SECONDS))
    assertEquals(0 until 50, range)
  }

  @Test
  fun `a partly loaded lookup asks from its first visible row, a full one keeps the selection absolute`() {
    // Rows are 10 px and the viewport is 50 px tall over a 600 px list of 60 rows, scrolled to y
    // 200, so the first visible row is 200 / 10 = 20.
    fun scrolled(lookup: LookupImpl) = JViewport().apply {
      lookup.list.fixedCellHeight = 10
      view = lookup.list
      setSize(100, 50)
      lookup.list.setSize(100, 600)
      viewPosition = Point(0, 200)
    }
    val partial = LookupImpl()
    val asked = CountDownLatch(1)
    var range: IntRange? = null
    // Built with false, unlike lookupWrapper; with one real item out of 60, it asks from row 20,
    // the first visible one.
    val partialWrapper = LookupImplWrapper(partial, false)
    partialWrapper.setMissingItemHandler { range = it; asked.countDown(); resolvedPromise(emptyList<LookupElement>()) }
    edt {
      scrolled(partial)
      partialWrapper.setVisibleItemsAsync(listOf(LookupElement("a")), 60)
    }
    assertTrue(asked.await(5, TimeUnit.SECONDS))
    assertEquals(20, range?.first)

    edt {
      lookup.setItems((0 until 60).map { LookupElement("i$it") }, 60)
      scrolled(lookup)
      // Selecting row 25 while row 20 is at the top still reads back as 25 through the wrapper
      // built with true, not as 5.
      lookup.selectedIndex = 25
    }
    assertEquals(25, lookupWrapper.selectedIndex)
  }
}
