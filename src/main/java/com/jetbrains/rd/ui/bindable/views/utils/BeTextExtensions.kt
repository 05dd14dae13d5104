/*
 * Read helpers for a text control's model: the current text as a plain string, its icon resolved
 * through toIdeaIcon, and change subscriptions bound to a lifetime.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.icons.toIdeaIcon
import com.jetbrains.rd.ui.toSimpleText
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Icon

fun BeAbstractText.getSimpleText(): String = text.value.toSimpleText()

fun BeAbstractText.getLabelText(): String = getSimpleText()

/**
 * Returns null when the control has no icon or the icon cannot be resolved.
 */
fun BeAbstractText.getIdeaIcon(project: Project?): Icon? = icon.value?.toIdeaIcon(project)

fun BeAbstractText.onTextChanged(lifetime: Lifetime, handler: (Lifetime, RichTextModel) -> Unit) = text.view(lifetime, handler)
