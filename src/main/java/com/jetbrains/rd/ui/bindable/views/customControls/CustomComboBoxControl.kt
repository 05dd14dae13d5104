/*
 * Shows a combo box model as an editable Swing combo box whose items and selected index stay in
 * sync with the model. The list model reads items straight from the model's list, and additions
 * and removals are forwarded by a row listener. Typed text goes to an init listener on every
 * document change. The lock flag stops selection changes that come from the model, or from
 * configureEditor, from being sent back to the model.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.AbstractListModel
import javax.swing.ComboBoxEditor
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.jvm.internal.Ref

class CustomComboBoxControl(private val beComboBox: BeComboBox, val lifetime: Lifetime, val project: Project) : JComboBox<BeControl>() {
  /**
   * True while the control is updating itself from the model, so the action listener does not echo
   * those changes back.
   */
  var lock = false
  private val comboBoxModel = ComboBoxModel(beComboBox)

  init {
    model = comboBoxModel
    // the setters, not JComboBox's protected fields of the same names, so the UI installs them
    setRenderer(RdCellRenderer(project, false, listOf(BeAlignment.Left)))
    setEditable(true)

    val editorComponent = Ref.ObjectRef<JComponent>().apply { element = editor.editorComponent as JComponent }
    val textListener = CustomComboBoxControlInitListener(this, editorComponent, beComboBox)
    // The cast requires the editor's component to be a JTextField; any other editor throws
    // ClassCastException here.
    val field = editorComponent.element as JTextField
    // Every insert, remove or attribute change passes the editor's whole current text, so
    // replacing the text can call the listener twice: once for the removal and once for the
    // insertion.
    field.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = textListener(field.text)
      override fun removeUpdate(e: DocumentEvent) = textListener(field.text)
      override fun changedUpdate(e: DocumentEvent) = textListener(field.text)
    })

    // Item additions and removals go to ComboBoxModelRowListener for this lifetime, which receives
    // the list model with its public fire methods.
    beComboBox.items.adviseAddRemove(lifetime, ComboBoxModelRowListener(comboBoxModel, project, lifetime))
    beComboBox.selectedIndex.advise(lifetime) { index ->
      lock = true
      // An index past the current item count, for example 5 with 3 items, clears the Swing
      // selection to -1, because setSelectedIndex would throw for it.
      selectedIndex = if (index < itemCount) index else -1
      lock = false
    }
    addActionListener {
      // User selections are written to the model's selectedIndex. Typed text that matches no item
      // reports -1.
      if (!lock) beComboBox.selectedIndex.set(selectedIndex)
    }
  }

  // the editor showing a chosen item is not typed text
  override fun configureEditor(anEditor: ComboBoxEditor, anObject: Any?) {
    // The previous lock value is restored rather than cleared, so a call made while the model is
    // already updating the control stays locked afterwards.
    val wasLocked = lock
    lock = true
    super.configureEditor(anEditor, anObject)
    lock = wasLocked
  }

  /**
   * A Swing list model over the model's items that keeps its own selected item. Size and elements
   * are read live, so Swing's list listeners learn of changes only through the fire methods.
   */
  class ComboBoxModel(private val beComboBox: BeComboBox) : AbstractListModel<BeControl>(), javax.swing.ComboBoxModel<BeControl> {
    private var selected: Any? = null

    override fun getSize(): Int = beComboBox.items.size

    override fun getElementAt(index: Int): BeControl = beComboBox.items[index]

    override fun getSelectedItem(): Any? = selected

    override fun setSelectedItem(item: Any?) {
      selected = item
      // The range -1 to -1 is Swing's convention for a selection change rather than a content
      // change.
      fireContentsChanged(this, -1, -1)
    }

    /**
     * The fire methods are widened to public so row listeners outside the model can notify Swing
     * of item changes.
     */
    public override fun fireContentsChanged(source: Any?, index0: Int, index1: Int) = super.fireContentsChanged(source, index0, index1)

    public override fun fireIntervalAdded(source: Any?, index0: Int, index1: Int) = super.fireIntervalAdded(source, index0, index1)

    public override fun fireIntervalRemoved(source: Any?, index0: Int, index1: Int) = super.fireIntervalRemoved(source, index0, index1)
  }
}
