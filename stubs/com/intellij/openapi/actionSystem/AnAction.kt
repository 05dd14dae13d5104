// Stand-in for the IDE platform's actions: presentation, update, and shortcuts bound on a Swing component.
package com.intellij.openapi.actionSystem

import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.text.TextWithMnemonic
import com.intellij.openapi.util.Disposer
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import javax.swing.AbstractAction
import javax.swing.Icon
import javax.swing.JComponent

abstract class AnAction {
  val templatePresentation = Presentation()

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun displayTextInToolbar(): Boolean = false

  private val bindingKey get() = "action-${System.identityHashCode(this)}"

  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?) {
    component ?: return
    val key = bindingKey
    val inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
    // Only the first keystroke of each keyboard shortcut is bound, so a two-stroke shortcut here
    // fires on its first key alone, while the platform waits for the second stroke; other shortcut
    // kinds are skipped.
    val strokes = shortcutSet.shortcuts.filterIsInstance<KeyboardShortcut>().map { it.firstKeyStroke }
    strokes.forEach { inputMap.put(it, key) }
    component.actionMap.put(key, object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        val presentation = Presentation().apply { copyFrom(templatePresentation) }
        // The event's input event is always null here and only the Swing modifiers are passed on.
        val event = AnActionEvent(null, DataManager.getInstance().getDataContext(component), "keyboard shortcut", presentation, ActionManager.getInstance(), e.modifiers)
        update(event)
        if (event.presentation.isEnabled) actionPerformed(event)
      }
    })
  }

  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?, parentDisposable: Disposable?) {
    registerCustomShortcutSet(shortcutSet, component)
    if (component == null || parentDisposable == null) return
    val key = bindingKey
    Disposer.register(parentDisposable) {
      shortcutSet.shortcuts.filterIsInstance<KeyboardShortcut>().forEach { component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(it.firstKeyStroke) }
      component.actionMap.remove(key)
    }
  }
}

class AnActionEvent(
  val inputEvent: InputEvent?,
  val dataContext: DataContext,
  val place: String,
  val presentation: Presentation,
  val actionManager: ActionManager,
  val modifiers: Int
)

fun interface DataContext {
  fun getData(dataId: String): Any?
}

class Presentation {
  var icon: Icon? = null
  var description: String = ""
  var text: String? = null
    private set
  var displayedMnemonicIndex: Int = -1
    private set
  var isEnabled: Boolean = true

  fun setTextWithMnemonic(supplier: () -> TextWithMnemonic) {
    val value = supplier()
    text = value.text
    displayedMnemonicIndex = value.mnemonicIndex
  }

  fun copyFrom(other: Presentation) {
    icon = other.icon
    description = other.description
    text = other.text
    displayedMnemonicIndex = other.displayedMnemonicIndex
    isEnabled = other.isEnabled
  }
}

class ActionManager private constructor() {
  companion object {
    private val instance = ActionManager()

    @JvmStatic
    fun getInstance(): ActionManager = instance
  }
}
