/*
 * Renders button models as pooled Swing buttons: toggle-button models get a JToggleButton and all
 * others a JButton. Each reset copies text, tooltip, enabled state and checked state onto the
 * component, and update subscriptions go through prepareActionWithUpdate.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.utils.getButtonActionText
import com.jetbrains.rd.ui.bindable.views.utils.prepareActionWithUpdate
import com.jetbrains.rd.ui.bindable.views.utils.tryGetTooltip
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JToggleButton

class BeButtonRenderer : RdMultiRenderer<AbstractButton, BeAbstractButton>() {
  override fun isEditable() = false

  override fun containsEditor(model: BeAbstractButton) = false

  override fun addUpdate(element: BeAbstractButton, lifetime: Lifetime, update: () -> Unit) =
    element.prepareActionWithUpdate(lifetime, update)

  override fun getNewInstance(isEditor: Boolean, model: BeAbstractButton): AbstractButton =
    if (model is BeToggleButton) JToggleButton() else JButton()

  /**
   * The passed component is ignored; the button comes from the pool, or is new for an editor. The
   * button is enabled only when both the cell and the model are enabled, and anything other than a
   * checked toggle renders unselected.
   */
  override fun reset(component: JComponent?, value: BeAbstractButton, settings: RdCellSettings): AbstractButton =
    getElement(settings.isEditor, value).apply {
      text = value.getButtonActionText()
      toolTipText = value.tryGetTooltip()
      isEnabled = settings.isEnabled && value.enabled.value
      isSelected = (value as? BeToggleButton)?.isChecked?.value == true
    }
}
