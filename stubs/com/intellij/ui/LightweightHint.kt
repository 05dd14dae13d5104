// Stand-in for the IDE platform's lightweight hint: a component shown at a point of an editor until hidden.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import java.awt.Point
import java.util.EventObject
import javax.swing.JComponent

open class LightweightHint(private val component: JComponent) {
  private val listeners = ArrayList<HintListener>()

  var editor: Editor? = null
    private set
  var location: Point? = null
    private set
  var flags = 0
    private set
  var hintHint: HintHint? = null
    private set
  val isVisible: Boolean get() = editor != null

  fun getComponent(): JComponent = component

  fun addHintListener(listener: HintListener) {
    listeners.add(listener)
  }

  fun removeHintListener(listener: HintListener) {
    listeners.remove(listener)
  }

  /**
   * Only records the arguments, which makes the hint count as visible; the platform's hint also
   * puts the component on screen.
   */
  fun show(editor: Editor, location: Point, flags: Int, hintHint: HintHint) {
    this.editor = editor
    this.location = location
    this.flags = flags
    this.hintHint = hintHint
  }

  fun hide() {
    if (!isVisible) return
    editor = null
    val event = EventObject(this)
    listeners.toList().forEach { it.hintHidden(event) }
  }
}
