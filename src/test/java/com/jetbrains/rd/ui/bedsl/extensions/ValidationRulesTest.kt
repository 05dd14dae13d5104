/*
 * Checks how validation rules on controls combine as the bound value changes. A failed error rule
 * wins over a failed warning rule, and when every rule holds the result is validationPassed. A
 * disabled control reports passed whatever its value. Rules are added with the Eternal lifetime,
 * so they stay active for the whole test.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class ValidationRulesTest {
    @Test
    fun errorOutranksWarningAndDisabledPasses() {
        val property = Property("a b c d")
        val box = textBox(property, Lifetime.Eternal)
        val state = { box.validationResult.valueOrNull!!.state }
        val message = { box.validationResult.valueOrNull!!.message }

        // "a b c d" is 7 characters long, so this warning rule fails at once.
        box.withValidationRule(Lifetime.Eternal, { it.length < 5 }, "too long", false, ValidationStates.validationWarning)
        assertEquals(ValidationStates.validationWarning, state())
        // The value also has spaces, so the error rule fails too, and its state and message
        // replace the warning's.
        box.withValidationRule(Lifetime.Eternal, { !it.contains(' ') }, "no spaces", false)
        assertEquals(ValidationStates.validationError, state())
        assertEquals("no spaces", message())

        // "abcdefg" has no spaces but is 7 long, so only the warning is left.
        property.value = "abcdefg"
        assertEquals(ValidationStates.validationWarning, state())
        assertEquals("too long", message())
        property.value = "abc"
        assertEquals(ValidationStates.validationPassed, state())

        property.value = "a b"
        // "a b" breaks the error rule, yet the disabled box reports passed; enabling it brings the
        // error back.
        box.enabled.value = false
        assertEquals(ValidationStates.validationPassed, state())
        box.enabled.value = true
        assertEquals(ValidationStates.validationError, state())
    }

    @Test
    fun noValueIsAnError() {
        // The predicate always holds, but the combo has no text yet, so the result is an error
        // until text is set.
        val combo = BeComboBox().withValidationRule(Lifetime.Eternal, { true }, "never", false)
        assertEquals(ValidationStates.validationError, combo.validationResult.valueOrNull!!.state)
        combo.text.set("x")
        assertEquals(ValidationStates.validationPassed, combo.validationResult.valueOrNull!!.state)
    }
}
