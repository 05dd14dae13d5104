/*
 * Checks that a BeTabbedControl view keeps its JTabbedPane in step with the model. Tabs that are
 * added, inserted, removed or replaced in the model show up in the pane with their titles and
 * icons. The selected index flows both ways, and an out-of-range index is ignored. The pane is the
 * first child of the panel that getView returns.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTab
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ide.model.RichTextPart
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.JPanel
import javax.swing.JTabbedPane
import kotlin.test.assertEquals
import kotlin.test.assertSame
import org.junit.jupiter.api.Test

class TabbedViewControlTest {
  private fun text(s: String) = BeRichText(false).apply { text.set(RichTextModel(listOf(RichTextPart(s)))) }
  private fun tab(name: String) = BeTab(text(name), text("content of $name"))
  /**
   * Lists the pane's tab titles in order, for comparing against expected lists.
   */
  private val JTabbedPane.titles get() = (0 until tabCount).map { getTitleAt(it) }

  @Test
  fun `tabs and selection are kept in step both ways`() {
    val control = BeTabbedControl()
    // A tab added before binding is picked up when the view is built; its icon id resolves to the
    // platform icon of the same name.
    control.tabs.add(tab("one").apply { tabName.icon.set(IconModel("Actions.Close")) })
    val pane = (control.getView(LifetimeDefinition(), Project()) as JPanel).getComponent(0) as JTabbedPane
    assertEquals(listOf("one"), pane.titles)
    assertSame(AllIcons.Actions.Close, pane.getIconAt(0))

    control.tabs.add(tab("three"))
    // Inserting at index 1 puts "two" between "one" and "three".
    control.tabs.add(1, tab("two"))
    assertEquals(listOf("one", "two", "three"), pane.titles)
    assertEquals(null, control.selectedIndex.valueOrNull, "adding tabs writes no selection back")

    // Selection flows from the model to the pane here, and from the pane back to the model just
    // below.
    control.selectedIndex.set(2)
    assertEquals(2, pane.selectedIndex)
    pane.selectedIndex = 1
    assertEquals(1, control.selectedIndex.valueOrNull)

    // Removing tab 0 leaves the model's selection at 1, which the pane applies again, so it now
    // points at "three".
    control.tabs.removeAt(0)
    assertEquals(listOf("two", "three"), pane.titles)
    assertEquals(1, pane.selectedIndex, "the model's selection is applied again after a change")
    // Replacing a tab by index changes its title in place.
    control.tabs[0] = tab("new")
    assertEquals(listOf("new", "three"), pane.titles)

    // Index 5 is out of range with two tabs, so the pane keeps 1.
    control.selectedIndex.set(5)
    assertEquals(1, pane.selectedIndex, "an index past the tabs is ignored")
  }
}
