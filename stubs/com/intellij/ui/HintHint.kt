// Stand-in for the IDE platform's hint display settings.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import java.awt.Color
import java.awt.Point

class HintHint(val editor: Editor, val point: Point) {
  var preferredPosition: Short = 0
    private set
  var isShowImmediately = false
    private set
  var textBackground: Color? = null
    private set

  fun setPreferredPosition(position: Short): HintHint = apply { preferredPosition = position }

  fun setShowImmediately(showImmediately: Boolean): HintHint = apply { isShowImmediately = showImmediately }

  fun setTextBg(background: Color): HintHint = apply { textBackground = background }
}
