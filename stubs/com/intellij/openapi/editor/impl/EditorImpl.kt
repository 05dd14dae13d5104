// Stand-in for the IDE platform's editor implementation: lines of a fixed height in a visible area of a given size.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Rectangle

class EditorImpl(override val document: Document, visibleHeight: Int = 0) : UserDataHolderBase(), Editor {
  /**
   * Fixed at 16 pixels, while the platform derives line height from the editor font.
   */
  override val lineHeight: Int = 16

  override val caretModel = object : CaretModel {
    override var offset: Int = 0
    override val visualPosition: VisualPosition
      get() {
        val line = document.getLineNumber(offset)
        return VisualPosition(line, offset - document.text.lastIndexOf('\n', offset - 1) - 1)
      }
  }

  override val scrollingModel = object : ScrollingModel {
    // Width is fixed at 800 and height comes from the constructor, unlike the platform, whose area
    // follows the component.
    override val visibleArea = Rectangle(0, 0, 800, visibleHeight)
    override fun scrollToCaret(scrollType: ScrollType) {
      val y = visualLineToY(caretModel.visualPosition.line)
      visibleArea.y = maxOf(0, y + lineHeight / 2 - visibleArea.height / 2)
    }
  }

  override fun visualLineToY(line: Int): Int = line * lineHeight

  companion object {
    @JvmField
    val DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION: Key<Boolean> = Key.create("DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION")
  }
}
