// Stand-in for the IDE platform's hint manager implementation: places hints by the caret and shows them in an editor.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.ui.HintHint
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import java.awt.Point
import java.util.EventObject
import javax.swing.Timer

class HintManagerImpl : HintManager() {
  private val editorHints = ArrayList<Pair<LightweightHint, Int>>()

  fun showEditorHint(hint: LightweightHint, editor: Editor, p: Point, flags: Int, timeout: Int,
                     reviveOnEditorChange: Boolean, hintHint: HintHint) {
    // This stub acts only on HIDE_BY_OTHER_HINT and the timeout, ignoring reviveOnEditorChange;
    // the platform's HintManagerImpl also hides hints on escape, any key, caret moves or
    // scrolling.
    editorHints.filter { it.second and HIDE_BY_OTHER_HINT != 0 }.forEach { it.first.hide() }
    editorHints.add(hint to flags)
    hint.addHintListener(object : HintListener {
      override fun hintHidden(event: EventObject) {
        hint.removeHintListener(this)
        editorHints.removeIf { it.first === hint }
      }
    })
    hint.show(editor, p, flags, hintHint)
    if (timeout > 0) Timer(timeout) { hint.hide() }.apply { isRepeats = false }.start()
  }

  companion object {
    private val instance by lazy { HintManagerImpl() }

    fun getInstanceImpl(): HintManagerImpl = instance

    fun getHintPosition(hint: LightweightHint, editor: Editor, pos: LogicalPosition, constraint: Short): Point {
      val p = editor.logicalPositionToXY(pos)
      val size = hint.getComponent().preferredSize
      return when (constraint) {
        ABOVE -> Point(p.x, p.y - size.height)
        UNDER -> Point(p.x, p.y + editor.lineHeight)
        LEFT -> Point(p.x - size.width, p.y)
        else -> Point(p.x, p.y)
      }
    }

    fun createHintHint(editor: Editor, p: Point, hint: LightweightHint, constraint: Short): HintHint =
      HintHint(editor, p).setPreferredPosition(constraint)
  }
}
