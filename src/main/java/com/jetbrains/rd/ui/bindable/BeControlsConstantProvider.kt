/*
 * Declares a data key under which UI data can carry a list of control constants.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.DataKey
import com.jetbrains.ide.model.uiautomation.BeControlConstant

interface BeControlsConstantProvider {
  companion object {
    val dataId: DataKey<List<BeControlConstant>> = DataKey.create("BeControlsConstantProvider.dataId")
  }
}
