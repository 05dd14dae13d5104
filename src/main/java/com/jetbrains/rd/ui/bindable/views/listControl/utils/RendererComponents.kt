/*
 * Hit-tests a mouse event against a cell renderer component. The component is sized to the cell,
 * laid out recursively, and searched with the event translated into cell coordinates; pathToRoot
 * then lists the chain of parents from the hit component upward.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Component
import java.awt.Container
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities

// Lays the renderer component out in the cell's bounds and finds the component under the event
fun getDeepestRendererComponentByEvent(component: JComponent, bounds: Rectangle, event: MouseEvent): Component? {
  component.setBounds(0, 0, bounds.width, bounds.height)
  layoutTree(component)
  // Event coordinates are in the grid's space, so the cell origin is subtracted: a click at (130,
  // 45) in a cell at (100, 40) is searched at (30, 5).
  return SwingUtilities.getDeepestComponentAt(component, event.x - bounds.x, event.y - bounds.y)
}

private fun layoutTree(container: Container) {
  // The parent is laid out first, so children already have their bounds when their own layout
  // runs.
  container.doLayout()
  for (child in container.components) if (child is Container) layoutTree(child)
}

/**
 * The list starts with component itself and ends with root; if root is not an ancestor, it ends at
 * the topmost parent instead.
 */
fun pathToRoot(component: Component, root: Component): List<Component> =
  generateSequence(component) { if (it === root) null else it.parent }.toList()
