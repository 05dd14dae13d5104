/*
 * Looks up localized messages in a resource bundle that is loaded once, on first use. When the
 * bundle or the key is missing, the key itself is returned unformatted.
 */
package com.jetbrains.rd.ui

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

object RdUiBundle {
  private const val BUNDLE = "messages.RdUiBundle"

  private val bundle: ResourceBundle? by lazy {
    try { ResourceBundle.getBundle(BUNDLE) } catch (e: MissingResourceException) { null }
  }

  fun message(key: String, vararg params: Any): String {
    val pattern = bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: return key
    return MessageFormat.format(pattern, *params)
  }
}
