/*
 * Turns control model settings into Swing terms. An alignment becomes a MigLayout dock side, and
 * while the lifetime lasts a validation state becomes the component's outline client property;
 * controls without validation get nothing.
 */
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

// Shows the control's validation state as the component's outline for the lifetime
fun BeControl.addExtensions(component: JComponent, lifetime: Lifetime, project: Project) {
  (this as? BeControlWithValidation)?.validationResult?.advise(lifetime) { result ->
    component.putClientProperty("JComponent.outline", when (result.state) {
      // Other states set null, which removes the outline an earlier error or warning left behind.
      ValidationStates.validationError -> "error"
      ValidationStates.validationWarning -> "warning"
      else -> null
    })
  }
}
