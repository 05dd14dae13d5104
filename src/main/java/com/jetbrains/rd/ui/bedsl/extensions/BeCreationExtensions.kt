/*
 * Builds UI-automation controls from Kotlin values: a string becomes a visible rich-text label,
 * and a control is appended to a grid's item list. getBeLabel delegates to getBeLabelWithShortCut
 * with capitalization off, and addElement returns the grid so calls can be chained.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ide.model.RichTextPart
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue

/**
 * Returns a visible label holding one rich-text part; with capitalize true, the first letter is
 * uppercased, so "open" becomes "Open".
 */
fun String.getBeLabelWithShortCut(lifetime: Lifetime? = null, capitalize: Boolean = true): BeRichText {
    val text = BeRichText(false)

    var value = replaceFirst("", "")
    if (capitalize)
        value = value.capitalize()
    var localtextChangeCookie = false
    if (lifetime != null) {
        text.text.change.advise(lifetime) {
            // Ignore change notifications raised while one is already being handled
            if (localtextChangeCookie) return@advise
            localtextChangeCookie = true
            localtextChangeCookie = false
        }
    }
    text.text.set(RichTextModel(listOf(RichTextPart(value))))
    text.visible.set(ControlVisibility.Visible)

    return text
}

fun BeGrid.addElement(control: BeControl, size: BeSizingType = BeSizingType.Fit): BeGrid {
    // Each control is wrapped with a BeUnitSize of the given sizing type and a value of 1.
    val addValue = mutableListOf(BeGridElement(control, BeUnitSize(size, 1)))
    // The item list is replaced with a new list rather than changed in place: existing items are
    // copied first, and an unset or null value starts from an empty list.
    items.set((if (!items.hasValue) mutableListOf() else items.valueOrNull?.toMutableList() ?: mutableListOf()).apply { addAll(addValue) })

    return  this
}

/**
 * Returns the character after the first underscore, or a space when there is no underscore or it
 * is the last character: "_Open" gives 'O', and "Save_" gives ' '.
 */
private fun getShortcut(description: String): Char {
    val shortcut = description.indexOf('_')
    return if (shortcut < 0 || shortcut + 1 >= description.length)
        ' '
    else
        description[shortcut + 1]
}

/**
 * Builds the same label but keeps the string's original case.
 */
fun String.getBeLabel(lifetime: Lifetime? = null): BeRichText = getBeLabelWithShortCut(lifetime, false)
