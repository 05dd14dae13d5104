/*
 * Declares a cell renderer for control models, with editability checks, an update subscription
 * under a lifetime, reset producing the cell component for given settings, and resetCounter.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

interface ITreeGridRenderer<T : BeControl> {
  fun isEditable(): Boolean
  fun containsEditor(model: T): Boolean
  fun addUpdate(element: T, lifetime: Lifetime, update: () -> Unit)
  fun reset(component: JComponent?, value: T, settings: RdCellSettings): JComponent
  fun resetCounter()
}
