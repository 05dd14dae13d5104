// Stand-in for the IDE platform's data keys and data providers: named keys a component answers data for.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  fun `is`(dataId: String): Boolean = name == dataId

  companion object {
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

interface DataProvider {
  fun getData(dataId: String): Any?
}

object LangDataKeys {
  val NO_NEW_ACTION: DataKey<Boolean> = DataKey.create("NO_NEW_ACTION")
}
