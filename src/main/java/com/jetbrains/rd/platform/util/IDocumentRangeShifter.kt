/*
 * Declares an interface bound to a DocumentSynchronizer. Its methods take a document version with
 * either a point offset or a Range plus boolean flags, and return an Int or a Range; shrinkHistory
 * takes no arguments.
 */
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.platform.Range

interface IDocumentRangeShifter {
  val documentSynchronizer: DocumentSynchronizer
  fun shrinkHistory()
  fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int
  fun shiftRange(v: AbstractDocumentVersion, range: Range, isVerifiable: Boolean, isGreedyToLeft: Boolean, isGreedyToRight: Boolean): Range
}
