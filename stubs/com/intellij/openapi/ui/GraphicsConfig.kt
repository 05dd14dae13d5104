// Stand-in for the IDE platform's graphics config: saves a Graphics2D's composite and hints and restores them.
package com.intellij.openapi.ui

import java.awt.Graphics
import java.awt.Graphics2D

class GraphicsConfig(graphics: Graphics) {
  private val g = graphics as Graphics2D
  private val composite = g.composite
  private val hints = g.renderingHints

  fun restore() {
    g.composite = composite
    g.setRenderingHints(hints)
  }
}
