/*
 * Builds UI text controls (plain and expandable text boxes, integer spinners and a path selector)
 * with default settings, and can bind each one to a reactive property for a given lifetime. The
 * bound variants wrap the unbound ones, and pathSelector wraps the bound text box, so all share
 * the same defaults. The with… extensions change an existing control and return that same
 * instance, so calls can be chained after a factory.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.util.containers.ContainerUtil
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeExpandableTextBox
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeSpinner
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ui.bedsl.pathSelectionButton
import com.jetbrains.rd.ui.bedsl.predefinedBehaviorButton
import com.jetbrains.rd.ui.bedsl.extensions.bind
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/**
 * Builds an unbound text box: validation with no icon, no completion items, caret at 0, selection
 * spanning the text present at creation, and default font.
 */
fun textBox(lifetime: Lifetime, isReadonly: Boolean = false, id: String = "", trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged): BeTextBox {
  return BeTextBox(BeTextBoxSettings(trigger)).apply{
    beInit(id)
    validationResult.set(ValidationResult().apply { icon.value = null })
    handledByParent.value = false
    // Subscribes to revalidation for the lifetime with an empty handler.
    revalidate.advise(lifetime) {}
    completionItems.set(arrayListOf())
    settings.caret.value = 0
    settings.selectionLength.value = text.value.length
    settings.readonly.value = isReadonly
    settings.textSettings.fontStyle.set(BeFontStyle.DEFAULT)
    settings.textSettings.fontSize.set(BeFontSize.DEFAULT)
    settings.useCamelHumps.value = false
  }
}

/**
 * Unlike textBox, the font settings are set before beInit, and no caret, selection or readonly
 * state is set.
 */
fun textBoxExpandable(property: IProperty<String>, lifetime: Lifetime, id: String = ""): BeExpandableTextBox {
  return BeExpandableTextBox().apply{
    settings.fontStyle.set(BeFontStyle.DEFAULT)
    settings.fontSize.set(BeFontSize.DEFAULT)
    beInit(id)
    validationResult.set(ValidationResult().apply { icon.value = null })
    handledByParent.value = false
    revalidate.advise(lifetime) {}
    property.bind(lifetime, text)
  }
}

fun textBox(property: IProperty<String>, lifetime: Lifetime, isReadonly: Boolean = false, id: String = "", trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged): BeTextBox {
  return textBox(lifetime, isReadonly, id, trigger).apply {
    property.bind(lifetime, text)
    settings.selectionLength.value = text.value.length
  }
}

fun BeTextBox.withMonospaceFont(): BeTextBox = this.also { settings.textSettings.fontStyle.set(BeFontStyle.MONOSPACE) }

/**
 * Returns the wider BeControlWithEditableText type, so BeTextBox-only modifiers must come before
 * this call in a chain.
 */
fun BeControlWithEditableText.withPlaceholder(placeholder: String): BeControlWithEditableText = this.also {
  this.placeholder.set(placeholder)
}

fun BeTextBox.withReadOnly(): BeTextBox = this.also { this.settings.readonly.set(true) }

/**
 * With the default bounds, the spinner accepts any Int value.
 */
fun spinner(min: Int = Int.MIN_VALUE, max: Int = Int.MAX_VALUE, id: String = ""): BeSpinner =
  BeSpinner(min, max).apply {
    beInit(id)
  }

fun spinner(property: IProperty<Int>, lifetime: Lifetime, min: Int = Int.MIN_VALUE, max: Int = Int.MAX_VALUE, id: String = ""): BeSpinner =
  spinner(min, max, id).apply {
    property.bind(lifetime, value)
  }

/**
 * Returns a bound text box with two right-side buttons: "..." opens path selection and "?" resets
 * the value, with an empty callback.
 */
fun pathSelector(property: IProperty<String>, lifetime: Lifetime, id: String = "", trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged): BeControl {
  return textBox(property, lifetime, id = id, trigger = trigger).apply {
    rightActions.set(
      ContainerUtil.immutableList(
        pathSelectionButton("...".getBeLabel(), lifetime),
        predefinedBehaviorButton("?".getBeLabel(), lifetime, BeCommonBehavior.RESET_VALUE, callback = {})
      )
    )
  }
}
