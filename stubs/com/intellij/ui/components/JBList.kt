// Stand-in for the IDE platform's list component.
package com.intellij.ui.components

import javax.swing.DefaultListModel
import javax.swing.JList

open class JBList<E> : JList<E>() {
  companion object {
    fun <T> createDefaultListModel(vararg items: T): DefaultListModel<T> =
      DefaultListModel<T>().apply { items.forEach { addElement(it) } }
  }
}
