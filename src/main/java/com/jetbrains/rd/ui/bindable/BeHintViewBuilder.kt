/*
 * Builds and shows an editor hint from a BeHint model. The constructor renders the model's content
 * into a Swing view, applies its component context (placement, hide flags, timeout), hides action
 * buttons in the view, and wraps the view in a LightweightHint. show() links hiding to the model's
 * onHidden signal, places the hint at the caret, matches its background to any HintLabel inside,
 * attaches the optional hidden callback and passes everything to HintManagerImpl. setContext and
 * setOnHintHiddenCallback return the builder for chaining and only affect a later show().
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import java.awt.Container
import java.awt.Point
import java.util.EnumSet
import java.util.EventObject
import javax.swing.JComponent

class BeHintViewBuilder(private val beHint: BeHint,
                        private val lifetime: Lifetime,
                        private val editor: Editor,
                        project: Project) {

  val lightweightHint: LightweightHint

  /**
   * These defaults stay in effect when no usable context is given: placed above, no hide flags,
   * timeout zero.
   */
  private var position = HintManager.ABOVE
  private var point: Point? = null
  private var flags = 0
  private var timeout = 0
  private var onHintHiddenCallback: (() -> Unit)? = null

  init {
    val view = beHint.content.getView(lifetime, project)
    // The safe cast yields null for any other context type, so setContext leaves the defaults
    // untouched.
    setContext(beHint.context as? BeHintComponentContext)
    // Runs before the view is wrapped, so the hint never shows these buttons enabled or visible.
    hideAllActionButtons(view)
    lightweightHint = LightweightHint(view)
  }

  fun setContext(context: BeHintComponentContext?): BeHintViewBuilder {
    if (context == null) return this

    position = decodePosition(context.position)
    flags = decodeFlags(context.flags)
    timeout = context.timeout
    return this
  }

  private fun decodePosition(pos: BePosition?): Short {

    // Null or any unlisted value falls back to ABOVE, the same as TOP.
    return when (pos) {
      BePosition.TOP ->
        HintManager.ABOVE
      BePosition.BOTTOM ->
        HintManager.UNDER
      BePosition.RIGHT ->
        HintManager.RIGHT
      BePosition.LEFT ->
        HintManager.LEFT
      else -> {
        HintManager.ABOVE
      }
    }
  }

  private fun decodeFlags(flagsEnum: EnumSet<BeHintDisplayFlags>): Int {
    // ORs each flag's HintManager bit into one mask, so an empty set gives 0 and {HideByEscape,
    // HideByAnyKey} gives HIDE_BY_ESCAPE or HIDE_BY_ANY_KEY.
    return flagsEnum.fold(0) { num, flag ->
      num or when (flag) {
        BeHintDisplayFlags.HideByEscape -> HintManager.HIDE_BY_ESCAPE
        BeHintDisplayFlags.HideByAnyKey -> HintManager.HIDE_BY_ANY_KEY
        BeHintDisplayFlags.HideByLookupItemChange -> HintManager.HIDE_BY_LOOKUP_ITEM_CHANGE
        BeHintDisplayFlags.HideByTextChange -> HintManager.HIDE_BY_TEXT_CHANGE
        BeHintDisplayFlags.HideByOtherHint -> HintManager.HIDE_BY_OTHER_HINT
        BeHintDisplayFlags.HideByScrolling -> HintManager.HIDE_BY_SCROLLING
        BeHintDisplayFlags.HideIfOutOfEditor -> HintManager.HIDE_IF_OUT_OF_EDITOR
        BeHintDisplayFlags.UpdateByScrolling -> HintManager.UPDATE_BY_SCROLLING
        BeHintDisplayFlags.HideByMouseover -> HintManager.HIDE_BY_MOUSEOVER
        BeHintDisplayFlags.DontConsumeEscape -> HintManager.DONT_CONSUME_ESCAPE
        BeHintDisplayFlags.HideByCaretMove -> HintManager.HIDE_BY_CARET_MOVE
      }
    }
  }

  fun setOnHintHiddenCallback(onHintHidden: () -> Unit): BeHintViewBuilder {
    onHintHiddenCallback = onHintHidden
    return this
  }

  fun show() {
    // Only the first onHidden event within the lifetime closes the hint.
    beHint.onHidden.adviseOnce(lifetime) { lightweightHint.hide() }

    // Without an explicit point, the position is computed from the caret's logical position and
    // the decoded placement.
    val point = point
      ?: HintManagerImpl.getHintPosition(lightweightHint, editor, editor.caretModel.logicalPosition, position)

    val hintHint = HintManagerImpl
      .createHintHint(editor, point, lightweightHint, position)
      .setShowImmediately(true)

    val component = lightweightHint.getComponent()
    if (component is HintUtil.HintLabel) {
      hintHint.setTextBg(component.background)
    } else {
      // The label may be nested deeper; if none is found, the standard information color is used.
      val hintLabel = UIUtil.findComponentOfType(component, HintUtil.HintLabel::class.java)
      if (hintLabel == null) {
        hintHint.setTextBg(HintUtil.getInformationColor())
      } else {
        // Paint every container between the label and the hint component with the label's background
        var current: Container = hintLabel
        // The label was found inside the component, so walking up its parents reaches the
        // component and the loop ends there.
        while (true) {
          val parent: Container = current.parent
          parent.background = hintLabel.background
          current = parent
          if (current == component) break
        }
        // After the loop the component carries the label's background, so this matches the label
        // as well.
        hintHint.setTextBg(component.background)
      }
    }

    onHintHiddenCallback?.let { callback ->
      lightweightHint.addHintListener(  object: HintListener {
        override fun hintHidden(event: EventObject) {
          // Removing itself first means each registration runs the callback at most once.
          lightweightHint.removeHintListener(this)

          callback()
        }
      })
    }

    val hintManager = HintManagerImpl.getInstanceImpl()
    hintManager.showEditorHint(lightweightHint, editor, point, flags, timeout, false, hintHint)
  }

  private fun hideAllActionButtons(component: JComponent?) {
    for (button in UIUtil.findComponentsOfType(component, ActionButton::class.java)) {

      button.isEnabled = false
      button.isVisible = false
    }
  }
}
