/*
 * Renders a BeGrid model as one Swing cell component for a tree or list, by laying out the grid's
 * child controls in a single row or column with MigLayout. Each reset call clears the panel,
 * builds row or column constraints from the item sizes and the spacing, then adds one component
 * per item, taken from an RdRendererCache. The same panel instance is returned on every call and
 * reused for every cell. The layout and component constraint strings come from decode, which reads
 * entries from a companion string pool that is unpacked once when the companion is initialised,
 * and caches each result by index.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI.Borders
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.ui.bedsl.extensions.valueOrEmpty
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeMarginDirection
import com.jetbrains.rd.ui.bindable.views.utils.marginTypeToPx
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toDock

import java.awt.Component
import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree

import net.miginfocom.swing.MigLayout

/**
 * The optional tree is used only by getPreferredSize; isBackgroundVisible decides whether reset
 * overrides the panel background.
 */
class BeGridRenderer(
  val project: Project,
  private val isBackgroundVisible: Boolean = false,
  private val tree: JTree? = null
) : JPanel(MigLayout(decode(-1518190519, -1518175768, 110757098440575L.toInt()))), ITreeGridRenderer<BeGrid> {
  /**
   * Supplies and tracks the components for the child controls; resetCounter forwards to it.
   */
  private val myCache = RdRendererCache(project)
  init {
    border = Borders.empty(0, 0, 0, 0)
  }

  override fun resetCounter() {
    myCache.resetCounter()
  }

  override fun addUpdate(element: BeGrid, lifetime: Lifetime, update: () -> Unit) {
    // Every change to the grid's item list calls update until the lifetime ends.
    element.items.advise(lifetime) { update() }
  }

  override fun reset(component: JComponent?, value: BeGrid, settings: RdCellSettings): JComponent {
    // Children from the previous cell are removed first, because this panel is reused for each
    // rendered value.
    removeAll()

    val isHorizontal: Boolean = value.orientation == GridOrientation.Horizontal
    val myLayout = MigLayout(decode(-921489088, -921471795, 117535153534560L.toInt()))
    // DEFAULT spacing is treated as NONE, so the gap is zero pixels unless the model sets one.
    val intercellSpacingType = if (value.intercellSpacing != BeMarginType.DEFAULT)
      value.intercellSpacing else BeMarginType.NONE
    val intercellSpacing = marginTypeToPx(intercellSpacingType, BeMarginDirection.R)

    // Builds one track per item, separated by the gap in pixels; for example, two items without a
    // size and a 4 px spacing give "pref 4 pref".
    val rows = value.items.valueOrEmpty().joinToString(separator = " $intercellSpacing ") {
      it.size?.toString() ?: "pref"
    }

    // A horizontal grid places its items in columns and a vertical grid places them in rows.
    if (isHorizontal)
      myLayout.setColumnConstraints(rows)
    else
      myLayout.setRowConstraints(rows)

    layout = myLayout

    // A null item list adds no components.
    for (item in value.items.valueOrNull.orEmpty()) {
      val cmp: JComponent = myCache.getComponent(item.content, component, settings)
      // Hidden items are still added, so the component count stays in step with the tracks built
      // above.
      if (item.content.visible.valueOrDefault(ControlVisibility.Visible) != ControlVisibility.Visible) {
        cmp.isVisible = false
      }
      addComponent(cmp, isHorizontal, item.size, BeAlignment.Left)
    }
    if (!isBackgroundVisible)
      // The background is overridden only when the background is not set to be visible.
      background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
    // Callers must finish using this component before the next reset, because reset rebuilds this
    // same instance.
    return this
  }

  /**
   * Renders a single control laid out horizontally with no size, aligned as requested.
   */
  fun reset(control: BeControl, settings: RdCellSettings, table: JComponent?, alignment: BeAlignment): JComponent {
    removeAll()

    val component = myCache.getComponent(control, table, settings)
    addComponent(component, true, null, alignment)

    isOpaque = true
    // The component's own background is used when it paints it (opaque) or when a visible
    // background is requested and the cell is not selected. Otherwise the selection and focus
    // colours from BeGridUI apply.
    val useComponentBackground = component.isOpaque || (isBackgroundVisible && !settings.isSelected)
    if (useComponentBackground)
      background = component.background
    else
      background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
    return this
  }

  fun isCellEditable(model: BeControl?): Boolean =
    myCache.isEditable(model)

  override fun containsEditor(model: BeGrid): Boolean {
    // A null or empty item list has no editor.
    val items = model.items.valueOrNull ?: return false
    if (items.isEmpty()) return false

    items.forEach {
      val cmpVisibility = it.content.visible.valueOrDefault(ControlVisibility.Visible)
      // An item counts only if it is visible and enabled; the first one the cache reports as
      // editable returns true.
      if (cmpVisibility == ControlVisibility.Visible && it.content.enabled.value)
        if (myCache.isEditable(it.content))
          return true
    }
    return false
  }

  /**
   * The renderer panel itself never edits; editing is judged per item by containsEditor.
   */
  override fun isEditable(): Boolean =
    false

  private fun addComponent(jComponent: JComponent, isHorizontal: Boolean, size: BeUnitSize?, alignment: BeAlignment) {
    jComponent.alignmentY = Component.CENTER_ALIGNMENT
    // The width part is picked in order: Stretch alignment wins, then a missing size (which adds
    // the alignment's dock), then a Fill size, then any other size.
    var cc = decode(1951823606, -1951813529, 15317805199837L.toInt())
    val width = when {
        alignment == BeAlignment.Stretch -> decode(1951823605, -1951805870, 15317805199837L.toInt()) + alignment.toDock()
        size == null -> decode(1951823602, -1951810899, 15317805199837L.toInt()) + alignment.toDock()
        size.unit == BeSizingType.Fill -> decode(1951823603, -1951816667, 15317805199837L.toInt())

        else -> decode(1951823604, -1951821991, 15317805199837L.toInt())
    }
    cc += width
    if (!isHorizontal)
      // Vertical layouts append one more pooled constraint piece.
      cc += decode(1951823607, -1951811769, 15317805199837L.toInt())
    add(jComponent, cc)
  }

  override fun getToolTipText(): String? {
    (components.firstOrNull() as? JComponent)?.toolTipText?.let { return it }
    return super.getToolTipText()
  }

  override fun getPreferredSize(): Dimension {
    val preferredSize = super.getPreferredSize()
    val cmp = tree ?: return preferredSize

    // In list mode the cell takes the tree's full width and keeps its own preferred height.
    if (cmp is BeTree && cmp.showAsList)
      return Dimension(cmp.width, preferredSize.height)

    return preferredSize
  }

  companion object {

    // region DECODE METHOD

    // Decrypts the pooled string selected by the keys and caches the result.
    private fun decode(i: Int, j: Int, k: Int): String {
      // The pool index is i xor k xor 0x725, masked to 16 bits.
      val index = (i xor k xor 0x725) and 0xffff
      // Indexes outside the pool, or slots with no entry, return an empty string without caching.
      if (strings.getOrNull(index) == null) return ""
      if (cache[index] != null)
        return cache[index]!!
      val charArr = strings[index]!!.toCharArray()
      val first = charArr[0].code and 0xff
      // The first character's low byte selects a shift from keyTable; the value 255 is outside the
      // table and uses 238 instead.
      val shift = if (first < 255) keyTable[first] else 238
      val key = j xor k
      var evenKey = (key and 0xff) - shift
      // Negative results wrap into 0..255; for example, a low byte of 0x10 with shift 0x20 gives
      // -16, which becomes 240.
      if (evenKey < 0) evenKey += 256
      var oddKey = ((key and 0xffff).ushr(8) - shift)
      if (oddKey < 0) oddKey += 256
      val iLen = charArr.size
      for (n in 0 until iLen) {
        val oc = charArr[n]
        // Even and odd positions use separate keys. After each character, its key is rotated right
        // by 3 within 8 bits and mixed with the decoded character, so each output depends on the
        // characters before it.
        if (n % 2 == 0) {
          charArr[n] = (oc.code xor evenKey).toChar()
          evenKey = ((evenKey.ushr(3) or (evenKey shl 5)) xor charArr[n].code) and 0xff
        } else {
          charArr[n] = (oc.code xor oddKey).toChar()
          oddKey = ((oddKey.ushr(3) or (oddKey shl 5)) xor charArr[n].code) and 0xff
        }
      }
      val s = String(charArr).intern()
      // Later calls for the same index return the cached string without decoding it again.
      cache[index] = s
      return s
    }

    /**
     * Holds up to 20 entries, filled in order by the companion init block; cache uses the same
     * indexes.
     */
    private val strings = arrayOfNulls<String>(20)

    private val cache = arrayOfNulls<String>(20)

    private val keyTable = intArrayOf(
        0x7E, 0xF9, 0x9D, 0x84, 0x36, 0x15, 0xDA, 0x0D, 0xE6, 0xE4, 0x48, 0x12,
        0x26, 0x3B, 0xB7, 0xAA, 0xB5, 0xF8, 0x28, 0x53, 0x6E, 0x88, 0xD2, 0x62,
        0x52, 0xF3, 0x6D, 0x67, 0x1E, 0x86, 0xC4, 0x4D, 0xC7, 0xC0, 0x22, 0x58,
        0xB1, 0x5F, 0x49, 0xFE, 0xD8, 0x27, 0x4B, 0x5A, 0x07, 0x98, 0x40, 0x60,
        0x50, 0xEA, 0xE7, 0xF5, 0x82, 0xBF, 0x32, 0x66, 0xFC, 0x08, 0x16, 0x79,
        0x7B, 0x39, 0xC5, 0x30, 0x7C, 0x3E, 0xF7, 0x14, 0x23, 0x6B, 0x31, 0xEB,
        0x78, 0x01, 0x55, 0x41, 0x92, 0xDF, 0x85, 0x3F, 0xA3, 0x51, 0x0F, 0xD5,
        0x06, 0xD0, 0xB6, 0x6C, 0x47, 0x25, 0x95, 0x61, 0x75, 0x3A, 0x17, 0x72,
        0xA4, 0xB4, 0xBD, 0xA7, 0x7F, 0xF6, 0x37, 0x3D, 0xFB, 0x9B, 0xC8, 0x57,
        0xCC, 0xAC, 0x8D, 0xFD, 0x59, 0x24, 0x09, 0x71, 0xEC, 0x89, 0x0B, 0xCF,
        0xA1, 0x0A, 0x38, 0x34, 0x80, 0xEF, 0xC3, 0x10, 0x4C, 0x9F, 0x8E, 0xA8,
        0x1F, 0xD1, 0x94, 0xDD, 0xB8, 0x6A, 0xFA, 0xAE, 0xED, 0xF0, 0x5D, 0x4F,
        0x13, 0xD9, 0xA5, 0xE8, 0x2E, 0xE1, 0xF2, 0xF4, 0xBB, 0x5B, 0x8C, 0xE5,
        0xBC, 0x11, 0x56, 0xD6, 0x46, 0x21, 0x77, 0x99, 0xE2, 0x3C, 0xAF, 0x2B,
        0xC2, 0xAB, 0x91, 0x1B, 0x4A, 0xD7, 0x7A, 0xF1, 0x2D, 0x0C, 0x64, 0x05,
        0xA2, 0xDC, 0x1A, 0x00, 0x87, 0x8A, 0x8B, 0x90, 0x2F, 0x04, 0xD4, 0xC9,
        0xAD, 0x83, 0x81, 0x54, 0x97, 0x2A, 0x1C, 0xCA, 0x20, 0xB0, 0x96, 0x45,
        0x69, 0x2C, 0x9E, 0x9C, 0x19, 0x68, 0x5E, 0xDB, 0xE0, 0xB3, 0x03, 0xCE,
        0x7D, 0xD3, 0x44, 0x5C, 0xBE, 0x74, 0xA6, 0xFF, 0x4E, 0xE3, 0xB9, 0x0E,
        0xE9, 0xC6, 0x73, 0xA9, 0x63, 0x29, 0x6F, 0x9A, 0xCB, 0x43, 0x02, 0xCD,
        0x33, 0x76, 0x70, 0x8F, 0x65, 0x18, 0xC1, 0x42, 0x93, 0x1D, 0x35, 0xA0,
        0xBA, 0xDE, 0xB2)

    init {
      // Unpacks the string pool: each packed literal holds length-prefixed chunks, every chunk XOR-masked.
      val mask = intArrayOf(111, 116, 32, 15, 31, 104, 86)
      var count = 0
      // Each packed literal has its own seed; empty literals are skipped.
      for ((packed, seed) in arrayOf("" to 54, "" to 121)) {
        if (packed.isEmpty()) continue
        // Starting at -1 with a length of 7 makes the first chunk the first seven characters.
        // After that, the character that follows each chunk gives the next chunk's length and is
        // skipped.
        var pos = -1
        var chunkLength = 7
        while (true) {
          pos++
          val chunk = packed.substring(pos, pos + chunkLength).toCharArray()
          var n = 0
          do {
            // Each character is XORed with the seed combined with a mask entry that cycles every
            // seven positions.
            chunk[n] = (chunk[n].code xor (seed xor mask[n % 7])).toChar()
            n++
          } while (n < chunk.size)
          // count carries over across literals, so chunks fill the pool in order.
          strings[count++] = String(chunk).intern()
          pos += chunkLength
          if (pos >= packed.length) break
          chunkLength = packed[pos].code
        }
      }
    }


    // endregion
  }
}
