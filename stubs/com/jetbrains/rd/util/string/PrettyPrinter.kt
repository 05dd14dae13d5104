// Stand-in for the reactive library's pretty printer: indented or single-line text of values and printable models.
package com.jetbrains.rd.util.string

interface IPrintable {
  fun print(printer: PrettyPrinter)
}

class PrettyPrinter {
  private val builder = StringBuilder()
  private var indent = 0
  private var multiline = true
  private var lineStart = true

  fun singleLine(): PrettyPrinter = apply { multiline = false }

  fun print(text: String) {
    if (text.isEmpty()) return
    if (lineStart) {
      if (multiline) builder.append("  ".repeat(indent)) else if (builder.isNotEmpty()) builder.append(' ')
      lineStart = false
    }
    builder.append(text)
  }

  fun println(text: String = "") {
    print(text)
    if (multiline) builder.append('\n')
    lineStart = true
  }

  fun indent(block: PrettyPrinter.() -> Unit) {
    indent++
    try {
      block()
    } finally {
      indent--
    }
  }

  override fun toString(): String = builder.toString()
}

fun Any?.print(printer: PrettyPrinter) {
  when (this) {
    is IPrintable -> print(printer)
    is String -> printer.print("\"" + this + "\"")
    else -> printer.print(toString())
  }
}

fun Any?.printToString(): String = PrettyPrinter().also { this.print(it) }.toString()
