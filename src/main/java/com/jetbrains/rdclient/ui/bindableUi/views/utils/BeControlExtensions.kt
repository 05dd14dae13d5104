package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

fun BeAlignment.toDock(): String = when (this) {
  BeAlignment.Left -> "west"
  BeAlignment.Stretch -> "center"
}

// Shows the control's current validation state as the component's outline
fun BeControl.addExtensions(component: JComponent, lifetime: Lifetime, project: Project) {
  val state = (this as? BeControlWithValidation)?.validationResult?.valueOrNull?.state
  component.putClientProperty("JComponent.outline", when (state) {
    ValidationStates.validationError -> "error"
    ValidationStates.validationWarning -> "warning"
    else -> null
  })
}
