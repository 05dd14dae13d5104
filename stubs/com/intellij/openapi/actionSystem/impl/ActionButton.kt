// Stand-in for the IDE platform's toolbar button: a Swing component that holds its action and presentation.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import java.awt.Dimension
import javax.swing.JComponent

open class ActionButton(val action: AnAction, val presentation: Presentation, val place: String, minimumSize: Dimension) : JComponent() {
  init {
    this.minimumSize = minimumSize
  }
}
