/*
 * Button and listener models. A button carries its text content, and clicks and listener reactions
 * are signals with no payload that views or handlers fire and subscribe to.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

abstract class BeAbstractButton(val content: BeAbstractText) : BeControl()

open class BeButton(content: BeAbstractText) : BeAbstractButton(content) {
  val action = BeButtonAction()
  /**
   * Starts false; as a property, observers see each change.
   */
  val isMouseOver: IProperty<Boolean> = Property(false)
}

class BeButtonAction {
  val click: ISignal<Unit> = Signal()
}

/**
 * The behavior value selects one of the fixed kinds in BeCommonBehavior; otherwise the button is a
 * plain BeButton.
 */
class BePredefinedBehaviorButton(content: BeAbstractText, val predefinedBehavior: BeCommonBehavior) : BeButton(content)

enum class BeCommonBehavior {
  TABLE_ADD, TABLE_DELETE, TABLE_MOVE_UP, TABLE_MOVE_DOWN, TABLE_EDIT, OPEN_FILE_DIALOG, RESET_VALUE,
  GEAR, SEARCH, INFO, DIALOG_ACCEPT_BUTTON, DIALOG_CANCEL_BUTTON, DOWN, UP
}

open class BeActionListener {
  val reaction: ISignal<Unit> = Signal()
}

class BeShortcutListener(val shortcuts: List<String>, val overrideDefault: Boolean) : BeActionListener()

data class BeContextActionShortcut(val shortcutActionId: String?, val shortcuts: List<String>)
