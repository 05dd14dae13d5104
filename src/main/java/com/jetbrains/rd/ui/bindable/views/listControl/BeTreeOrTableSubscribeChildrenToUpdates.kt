/*
 * Keeps a Swing tree model in step with a reactive list of child lines: it is called once per
 * added or removed line, with that line's index under one parent node. On Add it wraps the line
 * with a nested lifetime and inserts a node. It then resolves the node the filtering model shows,
 * subscribes that node's own children and binds expansion, selection and rendering to it. On
 * Remove it detaches the node at the index and ends its lifetime. The companion object holds a
 * lazily decoded string table used only for trace messages.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.ui.FilteringTree
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * Creates a function used as a callback during children subscription [BeTreeOrTable.subscribeChildrenToUpdates]
 * Adds or removes the matching node in the tree model.
 */
internal class BeTreeOrTableSubscribeChildrenToUpdates(
  val table: BeTreeOrTable,
  val parentLifetime: Lifetime,
  val name: String,
  val treeModel: DefaultTreeModel,
  val parent: DefaultMutableTreeNode,
  val tree: Tree,
  val component: JComponent,
) : (AddRemove, Int, BeControl) -> Unit {
  /**
   * The index is the child position under parent for both Add and Remove, so it must lie within
   * the parent's current child range.
   */
  override fun invoke(addRemove: AddRemove, index: Int, line: BeControl) {
    // Passed with an id and salt to every decodeString call to pick and unmask a cached trace
    // text.
    val key = 109384723209155L
    if (addRemove == AddRemove.Add) {
      // Everything bound below uses this nested lifetime, so terminating it on Remove ends the
      // recursive subscription and all three bindings at once.
      val ld = parentLifetime.createNested()
      // Every added child must be a BeTreeGridLine; any other BeControl fails this cast.
      val lineData = TreeGridUserObject(ld, line as BeTreeGridLine)
      if (BeTreeOrTable.logger.isTraceEnabled)
        BeTreeOrTable.logger.trace(name + decodeString(496099950 + 26840, -496099950 - 23872, key.toInt()) + lineData.toLog())

      val newNode = DefaultMutableTreeNode(lineData)
      treeModel.insertNodeInto(newNode, parent, index)

      @Suppress("UNCHECKED_CAST")
      val searchModel = tree.model as? FilteringTree.SearchTreeModel<DefaultMutableTreeNode, TreeGridUserObject>
      // A filtering model may display a different node object than newNode, so the node is looked
      // up by its user object, falling back to newNode when the model is not a SearchTreeModel.
      val actualNode = searchModel?.getNode(lineData) ?: newNode
      // Refiltering here makes the new node visible in the filtered view before its parent is
      // expanded.
      searchModel?.refilter()

      if (BeTreeOrTable.logger.isTraceEnabled)
        BeTreeOrTable.logger.trace(name + decodeString(496099950 + 26841, -496099950 - 32957, key.toInt()) + parent.toLog() +
                                   decodeString(496099950 + 26834, -496099950 - 20087, key.toInt()) + actualNode.toLog())

      // Subscribe the children of the newly created node as well
      table.subscribeChildrenToUpdates(
        ld.lifetime,
        tree,
        component,
        treeModel,
        actualNode,
        line.children
      )

      // The root is always expanded; other parents only when their line says so
      if (parent.isRoot || treeGridUserObject(parent).line.isExpanded.value) {
        if (BeTreeOrTable.logger.isTraceEnabled)
          BeTreeOrTable.logger.trace(name + decodeString(496099950 + 26835, 496099950 + 28532, key.toInt()) + parent.toLog())
        // The path runs from the root down to parent, so expanding it also opens every ancestor.
        tree.expandPath(TreePath(parent.path))
      }

      // These calls attach to actualNode, not newNode, so they act on the node the tree actually
      // shows.
      table.invalidateTreeOnRendererUpdate(line, ld.lifetime, treeModel, actualNode, component)
      table.bindExpanded(ld.lifetime, line, name, actualNode, tree)
      table.bindSelection(ld.lifetime, component, line, actualNode)
    }
    if (addRemove == AddRemove.Remove) {
      // The node to remove is found by its index under the parent
      val node = parent.getChildAt(index) as DefaultMutableTreeNode
      if (BeTreeOrTable.logger.isTraceEnabled) {
        BeTreeOrTable.logger.trace(name + decodeString(496099950 + 26837, 496099950 + 21642, key.toInt()) + parent.toLog() +
                                   decodeString(496099950 + 26846, -496099950 - 20783, key.toInt()) + node.toLog())
      }
      // The node is detached from the model before its lifetime ends, so the terminated bindings
      // no longer point into the live tree.
      treeModel.removeNodeFromParent(node)
      treeGridUserObject(node).lifetimeDef.terminate()
    }

    // Refilter and update the preferred size after the number of children changed
    (tree.model as? FilteringTree.SearchTreeModel<*, *>)?.refilter()
    // The row count is read after refiltering, so it counts only rows that are currently visible.
    table.updatePreferredSize(component, tree.rowCount)
  }

  companion object {
    /**
     * Indexed by j % 7 and xored with each blob's key to remove the first mask from stored
     * characters.
     */
    private val STRING_XOR = intArrayOf(27, 54, 25, 39, 107, 77, 1)

    /**
     * A 256-entry table indexed by the low byte of a string's first character, giving the shift
     * subtracted from both decoding keys.
     */
    private val SUBSTITUTION = intArrayOf(
      130, 0, 214, 155, 36, 22, 187, 208, 28, 128, 116, 29, 117, 240, 253, 148,
      186, 95, 26, 217, 136, 223, 239, 122, 201, 221, 228, 93, 225, 61, 80, 5,
      149, 13, 123, 86, 115, 241, 164, 6, 163, 168, 231, 146, 120, 106, 129, 138,
      207, 152, 108, 237, 248, 41, 84, 75, 180, 91, 173, 97, 69, 215, 88, 46,
      47, 255, 52, 166, 37, 14, 9, 202, 63, 81, 118, 229, 134, 236, 205, 157,
      182, 102, 143, 137, 78, 92, 247, 131, 21, 33, 206, 219, 1, 209, 213, 124,
      251, 114, 72, 127, 230, 203, 197, 162, 40, 144, 62, 158, 145, 172, 49, 167,
      27, 153, 150, 103, 140, 191, 70, 174, 169, 227, 195, 4, 32, 98, 82, 38,
      65, 43, 196, 147, 99, 192, 76, 16, 189, 211, 243, 58, 121, 24, 18, 34,
      177, 50, 19, 30, 89, 190, 68, 125, 245, 83, 107, 242, 135, 90, 119, 79,
      110, 220, 2, 185, 17, 60, 39, 210, 238, 7, 179, 232, 54, 200, 44, 113,
      178, 218, 198, 64, 222, 159, 104, 71, 154, 51, 193, 15, 156, 59, 212, 94,
      216, 23, 111, 25, 31, 42, 20, 151, 56, 184, 35, 66, 3, 48, 252, 74,
      234, 246, 170, 133, 45, 176, 175, 249, 67, 161, 132, 194, 171, 87, 57, 12,
      77, 8, 141, 250, 11, 254, 139, 112, 100, 226, 224, 160, 53, 10, 165, 73,
      55, 199, 183, 204, 109, 101, 188, 244, 235, 85, 96, 142, 181, 105, 126, 233
    )

    /**
     * Both arrays hold 9 slots; decodedStrings fills lazily and stays in step with encodedStrings
     * by index.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    // Splits the length-prefixed blobs into strings and removes their first xor layer
    init {
      val strings = arrayOfNulls<String>(9)
      var count = 0
      // Each blob carries its own key, and empty blobs add no strings.
      for ((blob, blobKey) in arrayOf("" to 100, "" to 5)) {
        if (blob.isEmpty()) continue
        // The first segment is 9 characters long; after it, the character at pos gives the next
        // length and pos++ skips it, e.g. 0..8 read, pos 9 holds the length, reading resumes at
        // 10.
        var length = 9
        var pos = -1
        while (true) {
          pos++
          val chars = blob.substring(pos, pos + length).toCharArray()
          var j = 0
          do {
            chars[j] = (chars[j].code xor (blobKey xor STRING_XOR[j % 7])).toChar()
            j++
          } while (j < chars.size)
          strings[count++] = String(chars).intern()
          pos += length
          if (pos >= blob.length) break
          length = blob[pos].code
        }
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(9)
    }

    // Decodes a stored string on first use and caches the result
    private fun decodeString(id: Int, salt: Int, key: Int): String {
      // Only the low 16 bits pick the slot; a slot outside the 9 entries or still null yields an
      // empty string.
      val slot = (id xor key xor 0x5087) and 0xffff
      if (encodedStrings.getOrNull(slot) == null) return ""
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = SUBSTITUTION[chars[0].code and 0xff]
        val mixed = salt xor key
        var evenKey = (mixed and 0xff) - shift
        // Wraps the key into 0..255, e.g. low byte 10 minus shift 20 gives -10, then 246.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and mixed with the just-decoded
            // character, so each key depends on all earlier output.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Once cached, a slot is returned as is, whatever salt or key later calls pass.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
