/*
 * Sizing supplier that answers Fit on every call, with no state.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.jetbrains.ide.model.uiautomation.BeSizingType

internal object CustomComboBoxControlUnitSize : () -> BeSizingType{
  override fun invoke(): BeSizingType {
    return BeSizingType.Fit
  }
}
