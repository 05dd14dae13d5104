// Stand-in for the IDE platform's hint manager: where a hint goes and what hides it.
package com.intellij.codeInsight.hint

abstract class HintManager {
  companion object {
    const val ABOVE: Short = 1
    const val UNDER: Short = 2
    const val LEFT: Short = 3
    const val RIGHT: Short = 4

    const val HIDE_BY_ESCAPE = 0x01
    const val HIDE_BY_ANY_KEY = 0x02
    const val HIDE_BY_LOOKUP_ITEM_CHANGE = 0x04
    const val HIDE_BY_TEXT_CHANGE = 0x08
    const val HIDE_BY_OTHER_HINT = 0x10
    const val HIDE_BY_SCROLLING = 0x20
    const val HIDE_IF_OUT_OF_EDITOR = 0x40
    const val UPDATE_BY_SCROLLING = 0x80
    const val HIDE_BY_MOUSEOVER = 0x100
    const val DONT_CONSUME_ESCAPE = 0x200
    const val HIDE_BY_CARET_MOVE = 0x400
  }
}
