// Stand-in for the IDE platform's UI message bundle: messages by key, formatted with their parameters.
package com.intellij.ui

import java.text.MessageFormat

object UIBundle {
  private val messages = HashMap<String, String>()

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(messages[key] ?: key, *params)
}
