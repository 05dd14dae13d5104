/*
 * Reports a contents change for the one row at its stored index to the model.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

internal class ComboBoxModelRowContentsCallback(private val model: CustomComboBoxControl.ComboBoxModel, private val index: Int) : () -> Unit {
  override fun invoke() {
    model.fireContentsChanged(model, index, index)
  }
}
