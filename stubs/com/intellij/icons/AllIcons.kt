// Stand-in for the IDE platform's icon set: blank 16x16 icons that know their name.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object AllIcons {
  object General {
    val OpenDisk: Icon = BlankIcon("General.OpenDisk")
    val Reset: Icon = BlankIcon("General.Reset")
    val GearPlain: Icon = BlankIcon("General.GearPlain")
    val Information: Icon = BlankIcon("General.Information")
  }

  object Actions {
    val Search: Icon = BlankIcon("Actions.Search")
    val Close: Icon = BlankIcon("Actions.Close")
  }
}

internal class BlankIcon(private val name: String) : Icon {
  /**
   * Paints nothing, unlike the platform's AllIcons icons, which draw an image.
   */
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth() = 16
  override fun getIconHeight() = 16
  override fun toString() = name
}
