// Stand-in for the IDE platform's text attributes keys: one key per external name, with an optional fallback key.
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String) {
  var fallbackAttributeKey: TextAttributesKey? = null
    private set

  override fun toString(): String = externalName

  companion object {
    private val keys = HashMap<String, TextAttributesKey>()

    @JvmStatic
    fun createTextAttributesKey(externalName: String): TextAttributesKey =
      synchronized(keys) { keys.getOrPut(externalName) { TextAttributesKey(externalName) } }

    @JvmStatic
    fun createTextAttributesKey(externalName: String, fallbackAttributeKey: TextAttributesKey?): TextAttributesKey =
      synchronized(keys) {
        createTextAttributesKey(externalName).also { if (it.fallbackAttributeKey == null) it.fallbackAttributeKey = fallbackAttributeKey }
      }
  }
}
