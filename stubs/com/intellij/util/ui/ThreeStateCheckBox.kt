// Stand-in for the IDE platform's three-state check box: a JCheckBox that can also show "don't care".
package com.intellij.util.ui

import java.awt.event.ItemEvent
import javax.swing.JCheckBox

open class ThreeStateCheckBox : JCheckBox() {
  enum class State { SELECTED, NOT_SELECTED, DONT_CARE }

  var isThirdStateEnabled = true
  private var dontCare = false

  var state: State?
    get() = if (dontCare) State.DONT_CARE else if (isSelected) State.SELECTED else State.NOT_SELECTED
    set(value) {
      isSelected = value == State.SELECTED
      dontCare = value == State.DONT_CARE
      repaint()
    }

  override fun fireItemStateChanged(event: ItemEvent) {
    dontCare = false
    super.fireItemStateChanged(event)
  }
}
