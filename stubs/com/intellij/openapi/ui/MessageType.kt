// Stand-in for the IDE platform's message kinds and their colours.
package com.intellij.openapi.ui

import java.awt.Color

class MessageType(val titleForeground: Color, val popupBackground: Color, val borderColor: Color) {
  companion object {
    @JvmField
    val ERROR = MessageType(Color(0xB00020), Color(0xFFF0F0), Color(0xE8A0A0))
    @JvmField
    val INFO = MessageType(Color(0x202020), Color(0xF0F4FF), Color(0xA0B8F0))
    @JvmField
    val WARNING = MessageType(Color(0x705000), Color(0xFFF8E0), Color(0xF0D080))
  }
}
