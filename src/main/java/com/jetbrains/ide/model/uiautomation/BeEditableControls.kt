/*
 * Models for controls that accept input and report validation. Validation state travels through an
 * optional property holding a ValidationResult, and revalidate is a signal with no payload. Text
 * controls hold their text in an optional property.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

abstract class BeControlWithValidation : BeControl() {
  val validationResult: IOptProperty<ValidationResult> = OptProperty()
  val handledByParent: IProperty<Boolean> = Property(false)
  val revalidate: ISignal<Unit> = Signal()
}

abstract class BeControlWithEditableText : BeControlWithValidation() {
  /**
   * Starts set to the empty string, unlike BeComboBox.text below, which starts unset.
   */
  val text: OptProperty<String> = OptProperty("")
  val placeholder: IProperty<String> = Property("")
}

class BeTextBox(val settings: BeTextBoxSettings) : BeControlWithEditableText() {
  val completionItems: IOptProperty<List<String>> = OptProperty()
  val rightActions: IOptProperty<List<BeControl>> = OptProperty()
}

class BeTextBoxSettings(val trigger: UpdateSourceTrigger) {
  val caret: IProperty<Int> = Property(0)
  val selectionLength: IProperty<Int> = Property(0)
  val readonly: IProperty<Boolean> = Property(false)
  /**
   * Font style and size live in a separate settings object of the same type that
   * BeExpandableTextBox uses.
   */
  val textSettings = BeTextSettings()
  val useCamelHumps: IProperty<Boolean> = Property(false)
}

class BeTextSettings {
  val fontStyle: IProperty<BeFontStyle> = Property(BeFontStyle.DEFAULT)
  val fontSize: IProperty<BeFontSize> = Property(BeFontSize.DEFAULT)
}

class BeExpandableTextBox : BeControlWithEditableText() {
  val settings = BeTextSettings()
}

class BeComboBox : BeControlWithValidation() {
  val text: OptProperty<String> = OptProperty()
  val items = ViewableList<BeControl>()
  /**
   * Starts at -1, before any item index.
   */
  val selectedIndex: IProperty<Int> = Property(-1)
}

/**
 * min and max are only stored here; value starts unset.
 */
class BeSpinner(val min: Int, val max: Int) : BeControl() {
  val value: OptProperty<Int> = OptProperty()
}

/**
 * Only the icon is mutable after construction; the defaults describe a passed check with an empty
 * message.
 */
class ValidationResult(
  val state: ValidationStates = ValidationStates.validationPassed,
  val message: String = ""
) {
  val icon: IProperty<IconModel?> = Property(null)
}

enum class ValidationStates { validationPassed, validationWarning, validationError }

enum class UpdateSourceTrigger { TextChanged }

enum class BeFontStyle { DEFAULT, MONOSPACE }

enum class BeFontSize { DEFAULT }
