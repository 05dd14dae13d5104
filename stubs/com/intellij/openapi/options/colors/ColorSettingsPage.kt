// Stand-in for the IDE platform's color settings pages, registered as extensions, and their attribute descriptors.
package com.intellij.openapi.options.colors

import com.intellij.openapi.editor.colors.TextAttributesKey

interface ColorSettingsPage {
  val attributeDescriptors: List<AttributesDescriptor>

  companion object {
    @JvmField
    val EP_NAME = ColorSettingsPageExtensions()
  }
}

class ColorSettingsPageExtensions {
  val extensions = ArrayList<ColorSettingsPage>()
}

class AttributesDescriptor(val key: TextAttributesKey)
