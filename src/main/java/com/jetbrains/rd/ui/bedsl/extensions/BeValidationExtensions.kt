/*
 * Attaches validation rules to combo boxes and text boxes. Overloads that take a Boolean predicate
 * wrap it into a check that returns a message. Every overload ends in a CustomValidationRule,
 * which is added to a ValidationRules extension on the control that validates the control's text.
 * Controls of any other type accept the call but get no rule.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.intellij.util.ui.JBScalableIcon
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.util.lifetime.Lifetime

fun BeComboBox.withValidationRule(
  lifetime: Lifetime,
  validate: (String) -> Boolean,
  errorMessage: String,
  shouldBeGuarded: Boolean,
  validationState: ValidationStates = ValidationStates.validationError,
  customIcon: JBScalableIcon? = null
) : BeComboBox {
  // Adapts the Boolean predicate to the message form: false gives errorMessage, and true gives
  // null, meaning the text passes.
  fun validateWithMessage(text: String): String? {
    return if (validate(text)) null else errorMessage
  }

  // The cast to BeControlWithValidation sends the call straight to the generic overload. The
  // result is cast back, which holds because that overload returns its receiver.
  return (this as BeControlWithValidation).withValidationRule(lifetime, ::validateWithMessage, shouldBeGuarded, validationState, customIcon) as BeComboBox
}

fun BeComboBox.withValidationRule(
  lifetime: Lifetime,
  validate: (String) -> String?,
  shouldBeGuarded: Boolean,
  validationState: ValidationStates = ValidationStates.validationError,
  customIcon: JBScalableIcon? = null
) : BeComboBox {
  // Without the cast, a BeComboBox receiver would resolve to this same, more specific overload
  // again instead of the generic one.
  return (this as BeControlWithValidation).withValidationRule(lifetime, validate, shouldBeGuarded, validationState, customIcon) as BeComboBox
}

fun BeTextBox.withValidationRule(
  lifetime: Lifetime,
  validate: (String) -> Boolean,
  errorMessage: String,
  shouldBeGuarded: Boolean,
  validationState: ValidationStates = ValidationStates.validationError,
  customIcon: JBScalableIcon? = null
) : BeTextBox {
  // Same adaptation as the combo-box version: false gives errorMessage, and true gives null.
  fun validateWithMessage(text: String): String? {
    return if (validate(text)) null else errorMessage
  }

  return (this as BeControlWithValidation).withValidationRule(lifetime, ::validateWithMessage, shouldBeGuarded, validationState, customIcon) as BeTextBox
}

fun BeTextBox.withValidationRule(
  lifetime: Lifetime,
  validate: (String) -> String?,
  shouldBeGuarded: Boolean,
  validationState: ValidationStates = ValidationStates.validationError,
  customIcon: JBScalableIcon? = null
) : BeTextBox {
  // As with the combo box, the cast keeps the call from resolving back to this overload.
  return (this as BeControlWithValidation).withValidationRule(lifetime, validate, shouldBeGuarded, validationState, customIcon) as BeTextBox
}

/**
 * Builds a CustomValidationRule from the check, state, icon and guard flag. T is inferred from the
 * check and is not tied to the control's value type.
 */
fun<TControlType : BeControlWithValidation, T> TControlType.withValidationRule(
  lifetime: Lifetime,
  validate: (T) -> String?,
  shouldBeGuarded: Boolean,
  validationState: ValidationStates = ValidationStates.validationError,
  customIcon: JBScalableIcon? = null
) : TControlType {
  return this.withValidationRule(lifetime, CustomValidationRule(validate, validationState, customIcon, shouldBeGuarded))
}

/**
 * Adds the rule under the given lifetime and returns the receiver, so calls can chain.
 */
fun<TControlType : BeControlWithValidation, T> TControlType.withValidationRule(
  lifetime: Lifetime,
  rule: IValidationRule<in T>
) : TControlType {
  this.tryAddRule(lifetime, rule)
  return this
}

// Registers the rule in the control's validation-rules extension; only combo boxes and text boxes are supported.
private fun<T> BeControlWithValidation.tryAddRule(
  lifetime: Lifetime,
  rule: IValidationRule<in T>
) {
  when (this) {
    is BeComboBox -> {
      // A ValidationRules is created with this call's lifetime only when the control has no
      // extension under the empty key yet; later calls add to the existing rules list. The cast to
      // String is unchecked and erased at runtime, so a rule written for another type fails only
      // when it is invoked with the text.
      this.getOrCreateExtension("") { ValidationRules(this, { it.text }, lifetime) }.rules.add(rule as IValidationRule<String>)
    }
    is BeTextBox -> {
      // Same as the combo-box branch, reading the text box's text.
      this.getOrCreateExtension("") { ValidationRules(this, { it.text }, lifetime) }.rules.add(rule as IValidationRule<String>)
    }
  }
}
