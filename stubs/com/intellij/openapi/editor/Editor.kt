// Stand-in for the IDE platform's editor: a document with one caret and a scrolled visible area.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolder
import java.awt.Point
import java.awt.Rectangle

enum class ScrollType { CENTER }

data class VisualPosition(val line: Int, val column: Int)

data class LogicalPosition(val line: Int, val column: Int)

interface CaretModel {
  var offset: Int
  val visualPosition: VisualPosition
  val logicalPosition: LogicalPosition get() = visualPosition.let { LogicalPosition(it.line, it.column) }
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
  // A column is half a line height wide
  fun logicalPositionToXY(pos: LogicalPosition): Point = Point(pos.column * lineHeight / 2, visualLineToY(pos.line))
}
