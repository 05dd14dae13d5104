/*
 * Shows a BeCheckbox model as a Swing ThreeStateCheckBox inside a grid cell, both as a renderer
 * and as an editor. reset copies the model's label, checked value, enabled flag and tooltip onto a
 * component supplied by getElement, along with the grid's selection colors. addUpdate runs the
 * caller's refresh callback whenever the checked value or enabled flag changes during the
 * lifetime. In editor mode a visible checkbox also gets a listener that writes each toggle back to
 * the model and ends editing.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ThreeStateCheckBox
import com.intellij.util.ui.ThreeStateCheckBox.State
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault

import javax.swing.JComponent
import javax.swing.SwingConstants

class BeCheckBoxRenderer : RdMultiRenderer<ThreeStateCheckBox, BeCheckbox>() {
  override fun isEditable(): Boolean {
    return true
  }

  override fun containsEditor(model: BeCheckbox): Boolean {
    return true
  }

  override fun addUpdate(element: BeCheckbox, lifetime: Lifetime, update: () -> Unit){
    element.property.change.advise(lifetime){update()}
    element.enabled.change.advise(lifetime){update()}
  }

  override fun getNewInstance(isEditor: Boolean, model: BeCheckbox): ThreeStateCheckBox = ThreeStateCheckBox().apply {
    border = JBUI.Borders.empty(0, 0, 0, 0)
    isOpaque = true
  }

  /**
   * A null value maps to DONT_CARE, so a model with no value is drawn as indeterminate.
   */
  fun getState(value: Boolean?): State? {
    return when {
      value == true -> State.SELECTED
      value == false -> State.NOT_SELECTED
      else -> State.DONT_CARE
    }
  }

  override fun reset(component: JComponent?, value: BeCheckbox, settings: RdCellSettings): ThreeStateCheckBox {
    val control = getElement(settings.isEditor, value)

    control.apply {
      // Both the cell settings and the model must allow enabling, or the box is disabled.
      isEnabled = settings.isEnabled && value.enabled.value
      text = value.description.getLabelText()
      state = getState(value.property.value)
      isThirdStateEnabled = false

      isRequestFocusEnabled = false

      horizontalAlignment = SwingConstants.CENTER
      verticalAlignment = SwingConstants.CENTER

      alignmentY = 0.5f

      // Colors follow row selection and focus, and the opaque flag set in getNewInstance makes the
      // background visible.
      foreground = BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
      background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)

      toolTipText = value.tooltip.value
    }

    // Only a visible editor writes the toggled state back to the model
    if (settings.isEditor) {
      if (value.visible.valueOrDefault(ControlVisibility.Visible) == ControlVisibility.Visible)
      {
        control.addItemListener {
          // Only SELECTED stores true; any other state stores false.
          value.property.set(control.state == State.SELECTED)
          stopEditing(component)
        }
      }
    }

    return control
  }
}
