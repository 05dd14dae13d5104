/*
 * Covers the rich text helpers: flattening to plain text, splitting off a trailing gray part, the
 * gray test on colors, and HTML output that escapes each part and colors it against a given
 * background.
 */
package com.jetbrains.rd.ui

import com.jetbrains.rd.ide.model.FontStyle
import com.jetbrains.rd.ide.model.RgbColor
import com.jetbrains.rd.ide.model.RichTextBlockModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ide.model.RichTextPart
import java.awt.Color
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class ProtocolUITest {
  private val gray = RgbColor(128, 128, 128)

  @Test
  fun splitByGrayColorSplitsAtTheGrayPart() {
    val text = RichTextModel(listOf(RichTextPart("Open "), RichTextPart("file", RgbColor(0, 0, 0)), RichTextPart(" Ctrl+O", gray)))
    assertEquals("Open file Ctrl+O", text.toSimpleText())
    // The split falls where the gray part begins, giving everything before it paired with the gray
    // text.
    assertEquals("Open file" to " Ctrl+O", text.splitByGrayColor())
    // normal text after the gray part: nothing is split off
    val mixed = RichTextModel(listOf(RichTextPart("a", gray), RichTextPart("b")))
    assertEquals("ab" to "", mixed.splitByGrayColor())
    // 128, 128, 128 counts as gray; white does not.
    assertEquals(listOf(true, false), listOf(gray, RgbColor(255, 255, 255)).map { it.isGrayed() })
  }

  @Test
  fun toHtmlEscapesEachPartAndColoursIt() {
    val block = RichTextBlockModel(listOf(
      RichTextModel(listOf(RichTextPart("a<b", RgbColor(255, 0, 0), fontStyle = FontStyle.Bold))),
      RichTextModel(listOf(RichTextPart("c&d", RgbColor(250, 250, 250))))))
    val html = block.toHtml(Color.WHITE)
    // The white background is written as #ffffff.
    assertTrue(html.contains("#ffffff"))
    // Each part's color comes before its escaped text, and the parts keep their order; '<' becomes
    // &lt; and '&' becomes &amp;.
    assertTrue(html.indexOf("#ff0000;") < html.indexOf("a&lt;b"))
    assertTrue(html.indexOf("a&lt;b") < html.indexOf("c&amp;d"))
    // a foreground too close to the background is contrasted
    assertTrue(html.contains("#7d7d7d;"))
  }
}
