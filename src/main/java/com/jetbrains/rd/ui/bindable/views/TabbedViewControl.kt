/*
 * Builds a Swing tabbed pane for a BeTabbedControl model and keeps both in sync for the given
 * lifetime. Changes to the model's tab list insert, remove or replace Swing tabs at the same
 * index, each tab's content built through getView. Selection flows both ways: the pane's change
 * listener writes into the model's selectedIndex, and the model's selectedIndex is pushed to the
 * pane.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.ui.TabbedPaneWrapper
import com.jetbrains.ide.model.uiautomation.BeTab
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.rd.platform.util.noReenter
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.ui.icons.toIdeaIcon
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.valueOrDefault
import java.awt.Dimension
import javax.swing.JComponent

class TabbedViewControl(private val project: Project) : ViewBinder<BeTabbedControl> {

  override fun bind(viewModel: BeTabbedControl, lifetime: Lifetime): JComponent {
    val tabbedControl = TabbedPaneWrapper(lifetime.createNestedDisposable())
    // Shared key for noReenter, so all three handlers below run under one guard.
    val processingContents = Any()

    viewModel.tabs.advise(lifetime) { change ->
      processingContents.noReenter { //do not handle onSelectionChanged complete
        when (change) {
          is IViewableList.Event.Remove -> tabbedControl.removeTabAt(change.index)
          is IViewableList.Event.Add -> {
            addTab(tabbedControl, change.newValue, change.index, lifetime)
          }

          is IViewableList.Event.Update -> {
            // Removing and then inserting at the same index replaces the tab without shifting the
            // positions of the other tabs.
            tabbedControl.removeTabAt(change.index)
            addTab(tabbedControl, change.newValue, change.index, lifetime)
          }

          else -> {
          }
        }

        // re-apply the model's selection after the tab list changed
        val index = viewModel.selectedIndex.valueOrDefault(0)
        // An unset model index falls back to 0; an index past the last tab, such as 3 with only 2
        // tabs, is skipped.
        if (index < tabbedControl.tabCount) {
          tabbedControl.selectedIndex = index
        }
      }
    }

    tabbedControl.addChangeListener {
      processingContents.noReenter { //do not handle onSelectionChanged complete
        //todo: doesn't handle deselection, use other component?
        val i = tabbedControl.selectedIndex
        // The pane reports -1 when no tab is selected, and the model keeps its previous value.
        if (i < 0) {
          return@noReenter
        }
        if (i < viewModel.tabs.size) {
          viewModel.selectedIndex.set(i)
        }
      }
    }

    viewModel.selectedIndex.advise(lifetime) {
      processingContents.noReenter { //do not handle onSelectionChanged complete
        if (it < tabbedControl.tabCount) {
          tabbedControl.selectedIndex = it
        }
      }
    }

    val gridInstance = BeComponents.getNewGridInstance()
    gridInstance.add(tabbedControl.component)
    gridInstance.minimumSize = Dimension(300, 60)
    return gridInstance
  }

  /**
   * The tooltip is null, and the icon is null when the tab name has none.
   */
  private fun addTab(tabbedControl: TabbedPaneWrapper, tab: BeTab, index: Int, lifetime: Lifetime) =
    tabbedControl.insertTab(tab.tabName.getLabelText(), tab.tabName.icon.value?.toIdeaIcon(project),
                            tab.content.getView(lifetime, project), null, index)
}
