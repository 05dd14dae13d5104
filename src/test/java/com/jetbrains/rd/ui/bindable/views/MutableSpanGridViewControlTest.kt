/*
 * Checks that a BeMutableSpanGrid view adds Swing cells as rows arrive after binding, and that a
 * label with a shortcut target is linked to the control that carries that id. text() makes a
 * one-part rich text control. row() wraps controls into Fit-sized columns of a Fill-sized row.
 * label() unwraps the JLabel that each rich text cell is shown as.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeMutableSpanGrid
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSpanColumnElement
import com.jetbrains.ide.model.uiautomation.BeSpanRowElement
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ide.model.RichTextPart
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Component
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.test.assertEquals
import kotlin.test.assertSame
import org.junit.jupiter.api.Test

class MutableSpanGridViewControlTest {
  private fun text(s: String) = BeRichText(false).apply { text.set(RichTextModel(listOf(RichTextPart(s)))) }
  private fun row(vararg cells: BeControl) = BeSpanRowElement(BeUnitSize(BeSizingType.Fill, 1)).apply {
    content.set(cells.map { BeSpanColumnElement(BeGridElement(it, BeUnitSize(BeSizingType.Fit, 1))) })
  }
  /**
   * Each cell is a JPanel whose first child is the JLabel; the casts fail for any other layout.
   */
  private fun label(c: Component) = (c as JPanel).getComponent(0) as JLabel

  @Test
  fun `rows added after binding become cells`() {
    val grid = BeMutableSpanGrid(listOf("[]", "[]"))
    val panel = grid.getView(LifetimeDefinition(), Project()) as JPanel
    // Binding a grid with no rows yet adds no cells.
    assertEquals(0, panel.componentCount)

    grid.items.add(row(text("a"), text("b")))
    // A row with no content adds no cell, so the "c" of the third row follows directly after "a"
    // and "b".
    grid.items.add(BeSpanRowElement(BeUnitSize(BeSizingType.Fit, 1)))
    grid.items.add(row(text("c")))
    assertEquals(listOf("a", "b", "c"), panel.components.map { label(it).text })
  }

  @Test
  fun `a label with a shortcut becomes the label of the control it targets`() {
    val grid = BeMutableSpanGrid(listOf("[]"))
    val panel = grid.getView(LifetimeDefinition(), Project()) as JPanel
    // shortcutIndex 2 points at the 'm' of "Name", and target names the control id "box".
    val name = text("Name").apply { shortcutIndex.set(2); target.set("box") }
    val box = text("value").apply { controlId.set("box") }
    grid.items.add(row(name, box))

    val label = label(panel.getComponent(0))
    // The mnemonic is the upper-case code of that character, 'M', shown at index 2.
    assertEquals('M'.code, label.displayedMnemonic)
    assertEquals(2, label.displayedMnemonicIndex)
    // labelFor is the cell built for the box, which is the second component.
    assertSame(panel.getComponent(1), label.labelFor)
  }
}
