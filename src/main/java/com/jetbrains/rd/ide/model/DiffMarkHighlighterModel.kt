/*
 * Abstract description of a diff highlighter: a range from start to end tied to the document
 * version it was computed against. It also carries its layer, greediness, marker kind, optional
 * text attributes key and properties; printing is left to subclasses through IPrintable.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.util.string.IPrintable

abstract class DiffMarkHighlighterModel(
    val type: DiffMarkerType,
    val layer: Int,
    val isExactRange: Boolean,
    val documentVersion: AbstractDocumentVersion,
    val isGreedyToLeft: Boolean,
    val isGreedyToRight: Boolean,
    val isThinErrorStripeMark: Boolean,
    val textToHighlight: String?,
    val textAttributesKey: TextAttributesKeyModel?,
    val id: Long,
    val properties: HighlighterProperties,
    val start: Int,
    val end: Int
) : IPrintable

enum class DiffMarkerType {
    Inserted,
    Deleted,
    Modified
}
