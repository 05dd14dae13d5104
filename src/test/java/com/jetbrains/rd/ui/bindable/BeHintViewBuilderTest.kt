/*
 * Checks how BeHintViewBuilder shows a BeHint as a lightweight hint in an editor. It checks
 * placement from the hint context, or above the caret when there is none, and the mapping of
 * display flags to HintManager flags. It also checks the background taken from the content, and
 * hiding plus the hidden callback, both driven by the model's onHidden signal.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.fire
import java.awt.Color
import java.awt.Dimension
import java.awt.Point
import java.util.EnumSet
import javax.swing.JPanel
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class BeHintViewBuilderTest {
  private val project = Project()
  private val editor = EditorImpl(DocumentImpl("first\nsecond")).apply { caretModel.offset = 8 }

  @Test
  fun `a hint shows in the editor where the context says, runs its callback and hides on onHidden`() {
    val flags = EnumSet.of(BeHintDisplayFlags.HideByEscape, BeHintDisplayFlags.HideByCaretMove)
    val hint = BeHint(BeRichText(false), BeHintComponentContext(BePosition.BOTTOM, flags, 0))
    var hidden = 0
    // The callback counts how many times the hint has been hidden.
    val builder = BeHintViewBuilder(hint, LifetimeDefinition(), editor, project).setOnHintHiddenCallback { hidden++ }
    builder.show()

    val shown = builder.lightweightHint
    assertSame(editor, shown.editor)
    assertEquals(Point(16, 32), shown.location, "under the caret at line 1, column 2")
    // Each display flag maps to the matching HintManager flag, and the flags are combined with or.
    assertEquals(HintManager.HIDE_BY_ESCAPE or HintManager.HIDE_BY_CARET_MOVE, shown.flags)
    // The content sets no color, so the background is the standard information color.
    assertEquals(HintUtil.getInformationColor(), shown.hintHint!!.textBackground)

    // Firing onHidden hides the hint and runs the callback once; showing and firing again raises
    // the count to 2, so one builder can be shown more than once.
    hint.onHidden.fire()
    assertFalse(shown.isVisible)
    assertEquals(1, hidden)
    builder.show()
    hint.onHidden.fire()
    assertEquals(2, hidden)
  }

  /**
   * A bare control type, so that a custom ViewBinder can be registered for it in this test's
   * project.
   */
  private class Probe : BeControl()

  @Test
  fun `without a context the hint goes above, a hint label's background fills its parents, action buttons are hidden`() {
    val label = HintUtil.HintLabel().apply { background = Color.PINK; preferredSize = Dimension(10, 20) }
    val middle = JPanel().apply { add(label) }
    val button = ActionButton(object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {}
    }, Presentation(), "hint", Dimension(1, 1))
    /**
     * The bound view nests the hint label inside middle and puts an action button beside it, so
     * the builder has to reach both through the component tree.
     */
    ViewRegistry.getInstance(project).register(Probe::class, object : ViewBinder<Probe> {
      override fun bind(viewModel: Probe, lifetime: Lifetime) = JPanel().apply { add(middle); add(button) }
    })
    val builder = BeHintViewBuilder(BeHint(Probe()), LifetimeDefinition(), editor, project)
    builder.show()

    val shown = builder.lightweightHint
    /**
     * Without a context, the hint's bottom edge is placed at y 16, so its top is 16 minus the
     * component's preferred height.
     */
    assertEquals(16 - shown.getComponent().preferredSize.height, shown.location!!.y)
    /**
     * The label's pink background is copied to its parent panel and becomes the hint's text
     * background.
     */
    assertEquals(Color.PINK, middle.background)
    assertEquals(Color.PINK, shown.hintHint!!.textBackground)
    /**
     * Action buttons in the content end up neither visible nor enabled.
     */
    assertFalse(button.isVisible || button.isEnabled)
    assertTrue(shown.isVisible)
  }
}
