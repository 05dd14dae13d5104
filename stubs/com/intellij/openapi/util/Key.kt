// Stand-in for the IDE platform's typed keys and the objects that hold data under them.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val data = HashMap<Key<*>, Any?>()
  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?
  override fun <T> putUserData(key: Key<T>, value: T?) { data[key] = value }
}
