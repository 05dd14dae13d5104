/*
 * Bundles a validation check's message text, optional icon and state, which defaults to
 * validationError when omitted.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ide.model.IconModel

data class ValidationCheckResult(val text: String = "", val iconModel: IconModel? = null, val states: ValidationStates = ValidationStates.validationError)
