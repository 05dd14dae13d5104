/*
 * Renders protocol rich text models as plain strings or as HTML for Swing. Plain text joins the
 * part texts, and splitByGrayColor separates a trailing run of gray parts from the rest. The HTML
 * writers emit one fragment per part carrying the background color, a foreground adjusted for
 * contrast against that background, effect and font styles, and the XML-escaped text. Block models
 * write their lines in order with a separator between them.
 */
package com.jetbrains.rd.ui

import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.jetbrains.rd.ide.model.EffectStyle
import com.jetbrains.rd.ide.model.FontStyle
import com.jetbrains.rd.ide.model.RgbColor
import com.jetbrains.rd.ide.model.RichTextBlockModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.util.getContrastedForegroundIfNotThemed
import org.jetbrains.annotations.Nls
import java.awt.Color

// Pure black and pure white are not treated as gray.
fun RgbColor.isGrayed(): Boolean = red == green && green == blue && red < 255 && red > 0

/**
 * Concatenates every part's text with no separator, dropping colors and styles; an empty parts
 * list gives an empty string.
 */
@Nls
fun RichTextModel.toSimpleText(): String = parts.joinToString("") { it.text }

/**
 * Splits the text into a leading normal run and a trailing run of gray parts. A part counts as
 * gray only when its foreground is an RgbColor with equal channels that are neither 0 nor 255;
 * theme colors and a null foreground count as normal. For parts ["Open", gray "Ctrl+O"] the result
 * is ("Open", "Ctrl+O"). For ["a", gray "b", "c"] a normal part follows gray text, so the result
 * is ("abc", "").
 */
fun RichTextModel.splitByGrayColor(): Pair<String, String> {
  val normal = StringBuilder()
  val shortcut = StringBuilder()
  parts.forEach { part ->
    if ((part.foregroundColor as? RgbColor)?.isGrayed() == true) {
      shortcut.append(part.text)
    }
    else if (shortcut.isNotEmpty()) {
      // Gray text is split off only when it ends the model; otherwise the whole text comes back
      // undivided. Gray parts with empty text leave shortcut empty and so do not trigger this.
      return Pair(toSimpleText(), "")
    }
    else {
      normal.append(part.text)
    }
  }
  return Pair(normal.toString(), shortcut.toString())
}

/**
 * Converts the rich text model to html.
 */
fun RichTextModel.toHtml(stringBuilder: StringBuilder, bgColor: Color) {
  for (part in parts) {
    stringBuilder.append(decodeString("\u0001\u0005".toCharArray()))
    stringBuilder.append(decodeString("\u0007\u000B".toCharArray())).append(ColorUtil.toHtmlColor(bgColor)).append("")
    // The foreground is converted to an AWT color, with theme ids going through ColorHost, and is
    // then passed with the background to getContrastedForegroundIfNotThemed. A part with no
    // foreground gets no color fragment.
    val color = part.foregroundColor?.toColor()?.let { bgColor.getContrastedForegroundIfNotThemed(it, true) }
    if (color != null) stringBuilder.append(decodeString("\u0001\b".toCharArray())).append(ColorUtil.toHtmlColor(color)).append(';')
    // Any effect style other than None, WeavyUnderline and StrikeOut throws
    // IllegalArgumentException, so a new effect style needs a branch here before text using it can
    // render.
    when (val style = part.effectStyle) {
      EffectStyle.None -> { } // do nothing
      EffectStyle.WeavyUnderline -> stringBuilder.append(decodeString("\u0013\u0015\u001D\u0017\u0018\u001E".toCharArray()))
      EffectStyle.StrikeOut -> stringBuilder.append(decodeString("\u0013\u001A".toCharArray()))
      else -> throw IllegalArgumentException(style.toString() + decodeString("\u001C\u0001\u000B\u0012\u001A\u001E\u0015\u0003\u0003\u0001\u0001\u001E\r\u000E\u001A\u0010\u001A\u0019\u0002\u0014\u000C".toCharArray()))
    }
    // Regular adds nothing. Bold, Italic, Strikeout and Underline each append their own fragment,
    // and any other font style reaches the else branch but matches none of the checks, so it adds
    // nothing either.
    when (val style = part.fontStyle) {
      FontStyle.Regular -> { // do nothing
      }
      else -> {
        if (style == FontStyle.Bold) stringBuilder.append(decodeString("\u0001\u0002\u0002\u0004".toCharArray()))
        if (style == FontStyle.Italic) stringBuilder.append(decodeString("\u0006\u0005".toCharArray()))
        if (style == FontStyle.Strikeout) stringBuilder.append(decodeString("\u000F\u000C\u001B".toCharArray()))
        if (style == FontStyle.Underline) stringBuilder.append(decodeString("\u0002\u0003\u0006\u0002\u0003\u0004\u0002\u0002\u0006\u0007".toCharArray()))
      }
    }
    // The part's text goes through StringUtil.escapeXmlEntities, so characters such as < and &
    // appear as literal text rather than as markup.
    stringBuilder.append(decodeString("\u0006\u0016\u0002\u0005\u0017\u001C\u0012".toCharArray())).append(StringUtil.escapeXmlEntities(part.text)).append(decodeString("\u0007\u001C\u0002\r\u0006\u0016\u0010".toCharArray()))
  }
}

/**
 * Builds a fresh string from all of the block's lines against the given background.
 */
fun RichTextBlockModel.toHtml(bgColor: Color): String {
  return StringBuilder()
    .apply { toHtml(this, bgColor) }
    .toString()
}

/**
 * Writes each line through the RichTextModel overload. The separator fragment goes before every
 * line except the first, so an empty block writes nothing and a single line gets no separator.
 */
fun RichTextBlockModel.toHtml(stringBuilder: StringBuilder, bgColor: Color) {
  for ((i, line) in lines.withIndex()) {
    if (i >= 1 && lines.size > i) {
      stringBuilder.append(decodeString("\u0007\u0018\u0002\u0004\u0004\u0001\u0001\u0002\u001B\u000F\u0011\u0010\u0014".toCharArray()))
    }
    line.toHtml(stringBuilder, bgColor)
  }
}

private fun decodeString(chars: CharArray): String = ""
