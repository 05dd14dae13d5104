// Stand-in for the IDE platform's tabbed pane wrapper, over a real JTabbedPane; its listeners go when the parent is disposed.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.Component
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTabbedPane
import javax.swing.event.ChangeListener

class TabbedPaneWrapper(parentDisposable: Disposable) {
  private val tabbedPane = JTabbedPane()

  val component: JComponent get() = tabbedPane
  val tabCount: Int get() = tabbedPane.tabCount
  var selectedIndex: Int
    get() = tabbedPane.selectedIndex
    set(value) { tabbedPane.selectedIndex = value }

  init {
    Disposer.register(parentDisposable) { tabbedPane.changeListeners.forEach { tabbedPane.removeChangeListener(it) } }
  }

  fun insertTab(title: String, icon: Icon?, component: Component, tip: String?, index: Int) =
    tabbedPane.insertTab(title, icon, component, tip, index)

  fun removeTabAt(index: Int) = tabbedPane.removeTabAt(index)

  fun addChangeListener(listener: ChangeListener) = tabbedPane.addChangeListener(listener)
}
