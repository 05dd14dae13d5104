/*
 * Mirrors a control's enabled, visibility and tooltip properties onto a Swing component while a
 * lifetime lasts, and reads the character its label marks as shortcut.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

fun BeControl.bindTo(component: JComponent, lifetime: Lifetime) {
    enabled.advise(lifetime) { component.isEnabled = it }
    // Only Visible shows the component; every other ControlVisibility value hides it.
    visible.advise(lifetime) { component.isVisible = it == ControlVisibility.Visible }
    tooltip.advise(lifetime) { component.toolTipText = it }
}

/**
 * An index out of range, negative included, gives a space; for example, "Open" with index 1 gives
 * 'p'.
 */
fun BeAbstractText.getLabelShortcut(): Char = getLabelText().getOrElse(shortcutIndex.value) { ' ' }
