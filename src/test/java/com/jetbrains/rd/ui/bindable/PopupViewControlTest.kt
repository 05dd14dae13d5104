/*
 * Checks the two popup view controls, which share one lifetime. PopupViewControlImpl shows only
 * once the model's loaded signal fires, while ReflectedPopupViewControlImpl shows at once and
 * wraps its content in a JLayer. Both map Enter and Escape to model signals and results, hide when
 * the model's result becomes CLOSE, and dispose their popup when the lifetime ends. Each popup is
 * found through the view its content binder created last, so every load changes what view points
 * to.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.ui.popup.AbstractPopup
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BePopupTitle
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.JLayer
import javax.swing.JPanel
import javax.swing.KeyStroke
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class PopupViewControlTest {
  private class Probe : BeControl()

  private val project = Project()
  private val lifetime = LifetimeDefinition()
  /**
   * Set by the binder on each bind; load and press always use the latest one.
   */
  private var view: JComponent? = null
  /**
   * Counts accept signals from every popup made by popupModel, across a whole test.
   */
  private var accepted = 0

  /**
   * Registers the probe binder in this test's project so that both popup controls can build their
   * content view.
   */
  init {
    ViewRegistry.getInstance(project).register(Probe::class, object : ViewBinder<Probe> {
      override fun bind(viewModel: Probe, lifetime: Lifetime) = JPanel().also { view = it }
    })
  }

  /**
   * An anonymous subclass of the abstract popup model; each one feeds the shared accepted counter.
   */
  private fun popupModel(closeOnEnter: Boolean = false) =
    object : BeAbstractPopup(Probe(), closeOnEnter, BePopupTitle()) {}.apply { accept.advise(lifetime) { accepted++ } }

  /**
   * Builds and shows the popup, then finds it again from the bound view, since the view sits
   * inside the popup that holds it.
   */
  private fun load(model: BeAbstractPopup, reflected: Boolean = false): JBPopup {
    (if (reflected) ReflectedPopupViewControlImpl(lifetime, model, project) else PopupViewControlImpl(lifetime, model, project)).loadAndShowPopup()
    return PopupUtil.getPopupContainerFor(view)!!
  }

  /**
   * Key bindings sit on the JLayer when the content is wrapped in one, and otherwise on the view;
   * the action for the key without modifiers is looked up and invoked directly, and a key with no
   * binding does nothing.
   */
  private fun press(key: Int) = view!!.parent.let { if (it is JLayer<*>) it else view!! }
    .getActionForKeyStroke(KeyStroke.getKeyStroke(key, 0))?.actionPerformed(ActionEvent(view, ActionEvent.ACTION_PERFORMED, null))

  @Test
  fun `popup shows on loaded, Enter accepts, Escape closes, the lifetime's end disposes`() {
    val model = popupModel()
    val popup = load(model)
    // The popup stays hidden until loaded fires.
    assertFalse(popup.isVisible)
    model.loaded.fire()
    assertTrue(popup.isVisible)
    // Title text set on the model shows up as the popup caption.
    model.title!!.text.set("Title")
    assertEquals("Title", (popup as AbstractPopup).caption)

    // Without closeOnEnter, Enter only sends accept and the popup stays open.
    press(KeyEvent.VK_ENTER)
    assertEquals(1, accepted)
    assertTrue(popup.isVisible)
    // Escape hides the popup and records CLOSE as the result.
    press(KeyEvent.VK_ESCAPE)
    assertEquals(DialogResult.CLOSE, model.result.valueOrNull)
    assertFalse(popup.isVisible)

    // Ending the shared lifetime disposes the popup.
    lifetime.terminate()
    assertTrue(popup.isDisposed)
  }

  @Test
  fun `Enter with closeOnEnter accepts and closes, the ok handler accepts with OK, the model's CLOSE cancels`() {
    val model = popupModel(closeOnEnter = true)
    val popup = load(model) as AbstractPopup
    model.loaded.fire()
    // With closeOnEnter, Enter both sends accept and hides the popup.
    press(KeyEvent.VK_ENTER)
    assertEquals(1, accepted)
    assertFalse(popup.isVisible)

    val other = popupModel()
    val otherPopup = load(other) as AbstractPopup
    other.loaded.fire()
    val results = mutableListOf<DialogResult>()
    other.result.advise(lifetime) { results.add(it) }
    // closeOk sends accept and records OK, then CLOSE; accepted is 2 because both popups feed one
    // counter.
    otherPopup.closeOk(null)
    assertEquals(2, accepted)
    assertEquals(listOf(DialogResult.OK, DialogResult.CLOSE), results)

    val third = popupModel()
    val thirdPopup = load(third)
    third.loaded.fire()
    // CLOSE set from the model hides the popup but does not dispose it; disposal waits for the
    // lifetime.
    third.result.set(DialogResult.CLOSE)
    assertFalse(thirdPopup.isVisible)
    assertFalse(thirdPopup.isDisposed)
  }

  @Test
  fun `reflected popup shows its content in a layer, Escape sets CANCEL, the model's CLOSE cancels`() {
    val model = popupModel()
    val popup = load(model, reflected = true)
    // The reflected popup is visible without any loaded signal.
    assertTrue(popup.content is JLayer<*>)
    assertTrue(popup.isVisible)
    // The layer has a binding for the down arrow, so arrow keys are handled there.
    assertTrue(popup.content.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)) != null, "arrow keys are consumed")
    // In the reflected popup, Escape records CANCEL rather than CLOSE.
    press(KeyEvent.VK_ESCAPE)
    assertEquals(DialogResult.CANCEL, model.result.valueOrNull)
    assertFalse(popup.isVisible)

    val second = popupModel()
    val secondPopup = load(second, reflected = true)
    // A CLOSE set from the model hides this popup too, and the lifetime's end afterwards disposes
    // it.
    second.result.set(DialogResult.CLOSE)
    assertFalse(secondPopup.isVisible)
    lifetime.terminate()
    assertTrue(secondPopup.isDisposed)
  }
}
