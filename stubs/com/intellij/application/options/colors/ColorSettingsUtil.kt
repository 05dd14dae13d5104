// Stand-in for the IDE platform's color settings helper: the attribute descriptors a page offers.
package com.intellij.application.options.colors

import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage

object ColorSettingsUtil {
  @JvmStatic
  fun getAllAttributeDescriptors(page: ColorSettingsPage): List<AttributesDescriptor> = page.attributeDescriptors
}
