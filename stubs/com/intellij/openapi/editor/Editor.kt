// Stand-in for the IDE platform's editor: a document with one caret and a scrolled visible area.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolder
import java.awt.Rectangle

enum class ScrollType { RELATIVE, CENTER, MAKE_VISIBLE }

data class VisualPosition(val line: Int, val column: Int)

interface CaretModel {
  var offset: Int
  val visualPosition: VisualPosition
}

interface ScrollingModel {
  val visibleArea: Rectangle
  fun scrollToCaret(scrollType: ScrollType)
}

interface Editor : UserDataHolder {
  val document: Document
  val caretModel: CaretModel
  val scrollingModel: ScrollingModel
  val lineHeight: Int
  fun visualLineToY(line: Int): Int
}
