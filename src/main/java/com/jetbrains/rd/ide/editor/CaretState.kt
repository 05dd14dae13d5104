/*
 * The caret state is a one-element list holding the primary caret offset.
 */
package com.jetbrains.rd.ide.editor

import com.intellij.openapi.editor.CaretModel

fun createModelCaretState(caretModel: CaretModel): List<Int> = listOf(caretModel.offset)
