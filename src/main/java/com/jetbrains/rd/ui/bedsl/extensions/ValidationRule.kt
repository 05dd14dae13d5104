/*
 * Defines a validation rule as a check that returns an error message or null, together with the
 * validation state to show and a guard flag. CustomValidationRule adapts a lambda to this shape
 * and also carries an optional icon.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.intellij.util.ui.JBScalableIcon
import com.jetbrains.ide.model.uiautomation.ValidationStates

interface IValidationRule<T> {
    val state: ValidationStates
    val shouldBeGuarded: Boolean

    // The message of a failed check, null when the value passes
    fun validate(value: T): String?
}

class CustomValidationRule<T>(
    private val check: (T) -> String?,
    override val state: ValidationStates,
    val icon: JBScalableIcon?,
    override val shouldBeGuarded: Boolean
) : IValidationRule<T> {
    override fun validate(value: T): String? = check(value)
}
