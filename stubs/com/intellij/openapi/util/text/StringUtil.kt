// Stand-in for the IDE platform's string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun escapeXmlEntities(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
}
