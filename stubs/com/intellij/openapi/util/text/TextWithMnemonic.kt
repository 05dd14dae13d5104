// Stand-in for the IDE platform's text with a mnemonic character.
package com.intellij.openapi.util.text

class TextWithMnemonic private constructor(val text: String, val mnemonicIndex: Int) {
  fun setMnemonicAt(index: Int): TextWithMnemonic {
    require(index in text.indices) { "Mnemonic index $index is outside '$text'" }
    return TextWithMnemonic(text, index)
  }

  companion object {
    @JvmStatic
    fun fromPlainText(text: String): TextWithMnemonic = TextWithMnemonic(text, -1)
  }
}
