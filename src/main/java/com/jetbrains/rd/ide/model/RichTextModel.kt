/*
 * Rich text as a list of styled parts, each defaulting to no color, no effect and a regular font;
 * a block is a list of such lines, and an empty part list is empty text.
 */
package com.jetbrains.rd.ide.model

data class RichTextModel(val parts: List<RichTextPart>)

data class RichTextPart(
  val text: String,
  val foregroundColor: AbstractColor? = null,
  val effectStyle: EffectStyle = EffectStyle.None,
  val fontStyle: FontStyle = FontStyle.Regular
)

data class RichTextBlockModel(val lines: List<RichTextModel>)

enum class EffectStyle { None, WeavyUnderline, StrikeOut }

enum class FontStyle { Regular, Bold, Italic, Strikeout, Underline }
