// Stand-in for the IDE platform's data manager: the data context of a component, read from it and its parents.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.Component
import javax.swing.JComponent

class DataManager private constructor() {
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    generateSequence(component) { it.parent }.firstNotNullOfOrNull { (it as? DataProvider)?.getData(dataId) ?: (it as? JComponent)?.getClientProperty(dataId) }
  }

  companion object {
    private val instance = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = instance
  }
}
