/*
 * Mirrors add and remove events on an indexed list of controls into single-row interval events on
 * the combo box model, so the model's listeners see each row appear or vanish.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove

internal class ComboBoxModelRowListener(private val model: CustomComboBoxControl.ComboBoxModel,
                                        private val project: Project,
                                        private val lifetime: Lifetime) : (AddRemove, Int, BeControl) -> Unit {
  override fun invoke(e: AddRemove, i: Int, control: BeControl) {
    when (e) {
      AddRemove.Add -> {
        model.fireIntervalAdded(model, i, i)
        // Only when a renderer exists; the callback lives for the given lifetime and reports
        // changes for index i as captured at this add.
        ViewRegistry.getInstance(project).getRenderer(control)?.let { renderer ->
          renderer.addUpdate(control, lifetime, ComboBoxModelRowContentsCallback(model, i))
        }
      }
      AddRemove.Remove -> model.fireIntervalRemoved(model, i, i)
    }
  }
}
