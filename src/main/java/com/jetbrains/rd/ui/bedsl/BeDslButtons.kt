/*
 * Builds predefined-behavior buttons initialized through beInit and wires their click signal to a
 * callback for the given lifetime.
 */
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BePredefinedBehaviorButton
import com.jetbrains.rd.ui.bedsl.dsl.beInit
import com.jetbrains.rd.util.lifetime.Lifetime

fun predefinedBehaviorButton(
  text: BeAbstractText,
  lifetime: Lifetime,
  behavior: BeCommonBehavior,
  id: String = "",
  callback: () -> Unit
): BePredefinedBehaviorButton =
  BePredefinedBehaviorButton(text, behavior).beInit(id).apply {
    // When the lifetime ends, the subscription is dropped and clicks no longer reach the callback.
    action.click.advise(lifetime) { callback() }
  }

/**
 * Uses the open-file-dialog behavior; the default callback does nothing.
 */
fun pathSelectionButton(text: BeAbstractText, lifetime: Lifetime, id: String = "", callback: () -> Unit = {}): BePredefinedBehaviorButton =
  predefinedBehaviorButton(text, lifetime, BeCommonBehavior.OPEN_FILE_DIALOG, id, callback)
