/*
 * Handles a text change in the combo box editor: unless the control's lock is held, it syncs the
 * editor text into the BeComboBox model and then attaches extensions for the control's lifetime
 * and project.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.rdclient.ui.bindableUi.views.utils.addExtensions
import javax.swing.JComponent
import javax.swing.JTextField
import kotlin.jvm.internal.Ref

internal class CustomComboBoxControlInitListener(private val control: CustomComboBoxControl, private val editorComponent: Ref.ObjectRef<JComponent>, private val beComboBox: BeComboBox) : (String) -> Unit {

  override fun invoke(text: String) {
    // While the lock is set, skip syncing and extensions and only repaint the editor.
    if(control.lock) {
      (editorComponent.element as JTextField).repaint()
      return
    }

    // The lock stays set across the model write, so any call reaching this handler meanwhile only
    // repaints.
    control.lock = true

    // Without a selected item the typed text is pushed to the model
    val selectedIndex = control.selectedIndex
    val newIndex = beComboBox.selectedIndex.value
    // A negative index on either the control or the model counts as no selection.
    if (selectedIndex < 0 || newIndex < 0) {
      beComboBox.text.set((editorComponent.element as JTextField).text)
    }

    control.lock = false

    beComboBox.addExtensions(control, control.lifetime, control.project)
  }
}
