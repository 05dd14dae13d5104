/*
 * Models for notifications, span grids, tabs, popups and hints. Interactions such as link clicks,
 * popup acceptance, resizing, loading and hint hiding are signals without payload. Popup results
 * and tab selection are optional properties that stay unset until a value arrives.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import java.util.EnumSet

class BeNotification(
  val presentation: BeControl,
  val toolbar: BeControl,
  val type: BeNotificationType = BeNotificationType.DEFAULT,
  val closeAction: BeNotificationClose? = null,
  val hasBorder: Boolean = false
) : BeControl() {
  /**
   * Starts null, which is distinct from an empty list of links.
   */
  val links: IProperty<List<BeLink>?> = Property(null)
}

class BeLink(val text: String, val floatToRight: Boolean = false) {
  val action: ISignal<Unit> = Signal()
}

enum class BeNotificationClose { CLOSE }

enum class BeNotificationType { SUCCESS, WARNING, ERROR, INFO, DEFAULT, IDE_BACKGROUND }

class BeMutableSpanGrid(val columns: List<String>, val intercellSpacing: BeMarginType = BeMarginType.DEFAULT) : BeControl() {
  /**
   * Rows can be added or removed after binding; the column names are fixed by the constructor.
   */
  val items = ViewableList<BeSpanRowElement>()
}

class BeSpanRowElement(val size: BeUnitSize) {
  val content: IOptProperty<List<BeSpanColumnElement>> = OptProperty()
}

/**
 * columnSpan defaults to 1, a single column.
 */
class BeSpanColumnElement(val content: BeGridElement, val columnSpan: Int = 1)

class BeTabbedControl : BeControl() {
  val tabs = ViewableList<BeTab>()
  /**
   * Unset until assigned, unlike the combo box index, which starts at -1.
   */
  val selectedIndex: IOptProperty<Int> = OptProperty()
}

class BeTab(val tabName: BeAbstractText, val content: BeControl)

class BePopupTitle {
  val text: IProperty<String> = Property("")
}

abstract class BeAbstractPopup(val content: BeControl, val closeOnEnter: Boolean = false, val title: BePopupTitle? = null) {
  val accept: ISignal<Unit> = Signal()
  /**
   * Unset until the popup reports OK, CANCEL or CLOSE.
   */
  val result: IOptProperty<DialogResult> = OptProperty()
  val resize: ISignal<Unit> = Signal()
  val loaded: ISignal<Unit> = Signal()
}

enum class DialogResult { OK, CANCEL, CLOSE }

class BeHint(val content: BeControl, val context: BeHintComponentContext? = null) {
  val onHidden: ISignal<Unit> = Signal()
}

/**
 * flags defaults to an empty set, so no hide or update flag applies unless it is listed.
 */
class BeHintComponentContext(
  val position: BePosition?,
  val flags: EnumSet<BeHintDisplayFlags> = EnumSet.noneOf(BeHintDisplayFlags::class.java),
  val timeout: Int = 0
)

enum class BeHintDisplayFlags {
  HideByEscape, HideByAnyKey, HideByLookupItemChange, HideByTextChange, HideByOtherHint, HideByScrolling,
  HideIfOutOfEditor, UpdateByScrolling, HideByMouseover, DontConsumeEscape, HideByCaretMove
}
