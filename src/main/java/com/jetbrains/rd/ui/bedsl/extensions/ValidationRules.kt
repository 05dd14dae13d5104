/*
 * Keeps a control's validation result in step with its value, its enabled flag and a list of
 * rules. A change to the value, the enabled flag or the rule list reruns validation, which folds
 * each rule's outcome into one result written to the control's validationResult. Turning the
 * control off resets the result to passed with an empty message.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ViewableList

class ValidationRules<ControlType : BeControlWithValidation, T : Any>(
    controlWithValidation: ControlType,
    getValue: (ControlType) -> IOptProperty<T>,
    lifetime: Lifetime
) {
    /**
     * Adding or removing a rule revalidates the current value.
     */
    var rules = ViewableList<IValidationRule<T>>()

    init {
        getValue(controlWithValidation).advise(lifetime) {
            validate(true, it, controlWithValidation.validationResult)
        }

        controlWithValidation.enabled.advise(lifetime) { v ->
            if (!v) {
                controlWithValidation.validationResult.set(ValidationResult(ValidationStates.validationPassed, ""))
            } else { validate(true, getValue(controlWithValidation).valueOrNull, controlWithValidation.validationResult) }
        }

        rules.adviseAddRemove(lifetime) { _, _, _ ->
            validate(true, getValue(controlWithValidation).valueOrNull, controlWithValidation.validationResult)
        }

    }

    private fun validate(canBeGuarded: Boolean, textValue: T?, textBoxValidationResult: IOptProperty<ValidationResult>) {
        // A missing value is reported as an error with an empty message, and no rule runs.
        if (textValue == null) {
            textBoxValidationResult.set(ValidationResult(ValidationStates.validationError, ""))
            return
        }
        var currentValidationState = ValidationResult(ValidationStates.validationPassed, "")

        for (rule in rules) {
            if (!canBeGuarded && rule.shouldBeGuarded) continue

            // A rule whose validate returns null has passed and leaves the current state
            // unchanged.
            val ruleValidationResult = validationResult(textValue, rule) ?: continue

            // Now we need to determine if we should set this validation state:
            // a passed state takes any rule result, a warning is only replaced by an error.
            if (currentValidationState.state == ValidationStates.validationPassed) {
                currentValidationState = ruleValidationResult
            } else if (currentValidationState.state == ValidationStates.validationWarning
                && ruleValidationResult.state == ValidationStates.validationError) {
                // Example: rules yielding warning, error, then warning end as error, because once
                // an error is set neither branch replaces it.
                currentValidationState = ruleValidationResult
            }
        }

        textBoxValidationResult.set(currentValidationState)
    }

    private fun validationResult(text: T, validationRule: IValidationRule<in T>): ValidationResult? {
        val ruleValidationMessage = validationRule.validate(text)
        // The state comes from the rule itself, and the message from its validate call.
        if (ruleValidationMessage != null) return ValidationResult(validationRule.state, ruleValidationMessage)
        return null
    }
}
