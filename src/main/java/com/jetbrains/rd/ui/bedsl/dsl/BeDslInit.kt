/*
 * Sets a control's id, enables it and makes it visible, then returns the same control for
 * chaining.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility

fun <T : BeControl> T.beInit(id: String = ""): T = apply {
  controlId.value = id
  enabled.value = true
  visible.set(ControlVisibility.Visible)
}
