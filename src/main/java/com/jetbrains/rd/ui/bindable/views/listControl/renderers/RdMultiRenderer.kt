/*
 * Base for renderers that reuse Swing components. Non-editor requests draw from a growing pool by
 * a counter, and resetCounter rewinds that counter so the next pass reuses the same components in
 * the same order.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTree

abstract class RdMultiRenderer<TComponent : JComponent, T : BeControl> : ITreeGridRenderer<T> {
  private val instances = ArrayList<TComponent>()
  private var counter = 0

  abstract fun getNewInstance(isEditor: Boolean, model: T): TComponent

  // An editor gets its own component; renderer components are reused after resetCounter
  fun getElement(isEditor: Boolean, model: T): TComponent {
    // For example, after resetCounter, three calls return pool slots 0, 1 and 2, building any slot
    // that does not exist yet; a fourth call without a reset adds slot 3.
    if (isEditor) return getNewInstance(true, model)
    if (counter == instances.size) instances.add(getNewInstance(false, model))
    return instances[counter++]
  }

  /**
   * Ends any edit in progress on a table or tree; other components and null are ignored.
   */
  fun stopEditing(component: JComponent?) {
    when (component) {
      is JTable -> component.cellEditor?.stopCellEditing()
      is JTree -> component.stopEditing()
    }
  }

  override fun resetCounter() {
    counter = 0
  }
}
