/*
 * Builds a Swing popup from a reactive BeAbstractPopup model and keeps the two in sync for the
 * given lifetime. loadPopup creates the content view, wires Escape and Enter, and subscribes to
 * the model's result and title signals. Setting result to CLOSE from any source cancels the popup.
 * When the lifetime ends, the popup is closed and disposed. loadAndShowPopup then packs the popup
 * on resize and shows it once the model reports loaded.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.ui.popup.AbstractPopup
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.KeyStroke

class PopupViewControlImpl(val lifetime: Lifetime, private val model: BeAbstractPopup, private val project: Project) : PopupViewControl {
  /**
   * Assigned only inside loadPopup, so the handlers that reference it must not run before that
   * call.
   */
  private lateinit var myPopup: AbstractPopup

  /**
   * Holds Enter handlers that are registered on the content only after the popup is shown.
   */
  private val myKeyboardActions: MutableList<Pair<ActionListener, KeyStroke>> = mutableListOf()

  private fun loadPopup(): JBPopup {
    val content = model.content.getView(lifetime, project)

    addChooserActions(content)

    myPopup = object : AbstractPopup(content) {
      override fun afterShow() = myKeyboardActions.forEach { content.registerKeyboardAction(it.first, it.second, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) }
    }

    // Sets result to OK and then to CLOSE, so listeners see both values; the CLOSE subscriber
    // below cancels the popup.
    myPopup.setOkHandler(Runnable {
      model.accept.fire()
      model.result.set(DialogResult.OK)
      model.result.set(DialogResult.CLOSE)
    })

    model.result.advise(lifetime) {
      // The disposed check skips cancel once disposal has already happened, for example after the
      // lifetime ends.
      if (it == DialogResult.CLOSE && !myPopup.isDisposed) {
        myPopup.cancel(null)
      }
    }

    model.title?.text?.change?.advise(lifetime) {
      myPopup.setCaption(it)
    }

    lifetime.onTermination {
      model.result.set(DialogResult.CLOSE)
      myPopup.cancel()

      Disposer.dispose(myPopup)
    }

    return myPopup
  }

  private fun addChooserActions(content: JComponent) {
    registerClosePopupKeyboardAction(content, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), false)

    // If closeOnEnter is true, Enter accepts and closes; otherwise it only fires accept and leaves
    // the popup open.
    if (model.closeOnEnter)
      registerClosePopupKeyboardAction(content, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), true)
    else {
      registerKeyboardAction(
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        ActionListener { model.accept.fire() },
      )
    }
  }

  private fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener) {
    // A null keyStroke throws here.
    myKeyboardActions.add(Pair.create(actionListener, keyStroke!!))
  }

  private fun registerClosePopupKeyboardAction(
    component: JComponent,
    keyStroke: KeyStroke,
    shouldPerformAction: Boolean,
  ) {
    registerPopupKeyboardAction(
      component,
      keyStroke,
      object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
          if (shouldPerformAction)
            model.accept.fire()
          model.result.set(DialogResult.CLOSE)
        }
      },
    )
  }

  private fun registerPopupKeyboardAction(
    component: JComponent,
    keyStroke: KeyStroke,
    action: AbstractAction,
  ) {
    component.registerKeyboardAction(
      action,
      keyStroke,
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
    )
  }

  override fun loadAndShowPopup() = loadPopup().let { popup ->
    if (popup.isDisposed) return@let
    model.resize.advise(lifetime) {
      popup.pack(true, true)
    }
    model.loaded.advise(lifetime) { popup.showCenteredInCurrentWindow(project) }
  }
}
