/*
 * Maps offsets and ranges taken at an older document version onto the current text by replaying
 * each later entry of the synchronizer's document log in iteration order. Both shift methods share
 * the same path: they check that the version is in the log, skip entries at or before it, and then
 * adjust for each remaining change. A reset entry, or a version missing from the log, yields -1 or
 * Range.invalidRange. shrinkHistory does nothing, so the synchronizer's log is the only shared
 * state.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.platform.util.IDocumentRangeShifter

class DocumentLogRangeShifter(override val documentSynchronizer: ProtocolDocumentSynchronizer) : IDocumentRangeShifter {

    /**
     * The getter reads the synchronizer's log on every access, so each shift walks the log as it
     * is at call time.
     */
    private val documentLog get() = documentSynchronizer.documentLog

    override fun shrinkHistory() {}

    override fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int {
        // The cast throws for any other version type, so callers must pass an RdDocumentVersion.
        v as RdDocumentVersion

        if (!checkVersions(v)) {
            return -1
        }

        var resultOffset: Int = offset

        for ((version, change) in documentLog) {
            // Entries at or before the given version are already reflected in the input, so only
            // newer ones are replayed.
            if (version.value <= v.value) {
                continue
            }
            when (change) {
                is RdResetDocumentChange -> {
                    return -1
                }
                is RdDocumentChange -> {
                    val oldTextLength = change.oldText.length
                    val oldLastOffset = change.offset + oldTextLength
                    val diff = change.newText.length - change.oldText.length

                    if (resultOffset < change.offset) {
                        continue
                    }

                    // For example, a change at offset 10 that replaces "ab" with "xyz" gives
                    // oldLastOffset 12 and diff +1, so offset 15 maps to 16 and offset 5 stays at
                    // 5.
                    if (resultOffset > oldLastOffset) {
                        resultOffset += diff
                        continue
                    }

                    // in case of an empty old fragment && !isStickingToRight
                    // it's unclear where the resulting offset should be
                    if (!isStickingToRight) {
                        return -1
                    }
                    // in case of a non-empty old fragment
                    // we consider that every point in the old fragment is deleted
                    // so we return -1 as an unambiguous "no mapping found"
                    if (oldTextLength != 0) {
                        return -1
                    }

                    // This is reached only for a pure insertion exactly at the point when it
                    // sticks to the right, so the point moves past the inserted text.
                    resultOffset += diff
                }
                else -> error(change)
            }
        }

        return resultOffset
    }

    override fun shiftRange(v: AbstractDocumentVersion, range: Range, isVerifiable: Boolean, isGreedyToLeft: Boolean, isGreedyToRight: Boolean): Range {
        assert(range.isNormalized) { "$range" }

        v as RdDocumentVersion

        if (!checkVersions(v))
            return Range.invalidRange

        var resultStart = range.start
        var resultEnd = range.end


        for ((version, change) in documentLog) {
            if (version.value <= v.value)
                continue

            if (change is RdResetDocumentChange) {
                return Range.invalidRange
            }

            val update = change as? RdDocumentChange
            if (update == null)
                error(change)

            val oldReplacedTextLength = update.oldText.length
            val newReplacedTextLength = update.newText.length
            val diff = newReplacedTextLength - oldReplacedTextLength

            val oldLastOffset = update.offset + oldReplacedTextLength

            // a range lying inside a moved fragment follows that fragment
            if (oldReplacedTextLength == 0 && update.moveOffset != update.offset) {
                // When the move source lies after the insertion point, the inserted length is
                // subtracted. For example, with moveOffset 20, offset 5 and new length 3, the
                // result is 17 and adjust is -12, so the range [18,19] becomes [6,7].
                val movedOffsetSingle = if (update.moveOffset <= update.offset) update.moveOffset else (update.moveOffset - newReplacedTextLength)
                if (movedOffsetSingle <= resultStart && resultEnd <= movedOffsetSingle + newReplacedTextLength) {
                    val adjust = update.offset - movedOffsetSingle
                    resultStart += adjust
                    resultEnd += adjust
                    continue
                }
            }

            if (resultEnd == update.offset) {
                // An insertion touching the range's end is absorbed for RightSide changes or
                // ranges that are greedy to the right.
                if (update.modificationKind == RdTextModificationKind.RightSide || isGreedyToRight) {
                    resultEnd += diff
                    continue
                }
            }

            if (resultEnd <= update.offset)
                continue

            if (resultStart == oldLastOffset) {
                // Only the end moves, so text replaced right before the start is absorbed into the
                // range on its left side.
                if (update.modificationKind == RdTextModificationKind.LeftSide || isGreedyToLeft) {
                    resultEnd += diff
                    continue
                }
            }

            if (resultStart >= oldLastOffset) {
                resultStart += diff
                resultEnd += diff
                continue
            }

            // only a change lying wholly inside the range keeps it valid
            if (resultStart > update.offset || oldLastOffset > resultEnd || isVerifiable)
                return Range.invalidRange

            // The change lies within the range, so only the end shifts. For example, [0,20] with
            // "ab" replaced by "xyz" at 10 becomes [0,21].
            resultEnd += diff
        }

        return Range(resultStart, resultEnd)
    }

    // false means that the version is not present in the document log
    private fun checkVersions(initialRangeVersion: RdDocumentVersion): Boolean {
        return initialRangeVersion in documentLog
    }
}
