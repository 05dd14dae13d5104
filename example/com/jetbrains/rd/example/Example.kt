/*
 * Drives a document synchronizer and a patch engine over an in-memory document, then builds a few
 * UI model controls and turns them into Swing views. main sends the initial text and records that
 * version. It then edits the document directly, and again inside a bulk update. It prints each
 * patch the engine sends, the final text and where an old offset lands now. showUi ties every
 * subscription and view to one nested lifetime, which it ends at the end.
 */
package com.jetbrains.rd.example

import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.document.DocumentLog
import com.jetbrains.rd.ide.document.DocumentLogRangeShifter
import com.jetbrains.rd.ide.document.DocumentVersionHolder
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.ide.document.createDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bedsl.extensions.withValidationRule
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.treeGridUserObject
import com.jetbrains.rd.ui.toSimpleText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import javax.swing.tree.DefaultMutableTreeNode

class PrintingPatchEngine : RdPatchEngine() {
  /**
   * Prints each outgoing patch on one line: newlines in the change list are escaped as a backslash
   * and n, followed by the expected and then the updated document versions.
   */
  override fun sendPatch(patch: RdPatch) {
    println("patch sent: ${patch.changes.toString().replace("\n", "\\n")} ${patch.expectedDocumentVersions} -> ${patch.updatedDocumentVersions}")
  }

  /**
   * The editor argument is dropped; the bulk update runs through the editor-less overload of the
   * base engine.
   */
  override suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch? = executeBulkUpdate(block)
}

fun main() {
  val engine = PrintingPatchEngine()
  val document = DocumentImpl("fun main() {}")
  val synchronizer = ProtocolDocumentSynchronizer(document, RdDocumentModel(), createDocumentId("/src/Main.kt"),
                                                  DocumentVersionHolder(), DocumentLog(), engine, false, false)
  // initial is read after the initial text is sent and before any edit, so it names the version of
  // the text "fun main() {}".
  synchronizer.sendInitialTextChange()
  val initial = synchronizer.getVersion()
  document.insertString(0, "// hello\n")

  var bulk: RdPatch? = null
  // Before the bulk update the text is "// hello\nfun main() {}", 22 characters long: the newline
  // goes at offset 22, and offsets 13 to 17 cover "main", so the text becomes "// hello\nfun
  // start() {}\n".
  suspend {
    engine.executeBulkUpdate {
      document.insertString(document.textLength, "\n")
      document.replaceString(13, 17, "start")
    }
  }.startCoroutine(Continuation(EmptyCoroutineContext) { bulk = it.getOrThrow() })
  // bulk is only assigned when the continuation resumes; it is read right after startCoroutine, so
  // it is null here unless the block completed without suspending.
  println("bulk patch: ${bulk?.changes?.size} changes ${bulk?.expectedDocumentVersions} -> ${bulk?.updatedDocumentVersions}")
  println("text now: ${document.text.replace("\n", "\\n")}")
  // Offset 11 is the "{" of the initial text; after nine characters were inserted in front and
  // "main" became "start", that brace sits at offset 21 of the current text.
  println("offset 11 of version ${initial.value} is now at ${DocumentLogRangeShifter(synchronizer).shiftOnePoint(initial, 11, false)}")
  showUi()
}

fun showUi() {
  val lifetime = Lifetime.Eternal.createNested()
  val project = Project()
  val name = Property("my project")
  // The rule rejects any value with a space, so the starting value "my project" fails and
  // "my_project", set below, passes.
  val nameBox = textBox(name, lifetime).withValidationRule(lifetime, { !it.contains(' ') }, "no spaces allowed", false)
  val visibility = BeCheckbox("Public".getBeLabel()).apply { property.value = true }
  val grid = BeGrid().addElement("Name:".getBeLabel()).addElement(visibility)
  nameBox.validationResult.advise(lifetime) { println("validation of '${nameBox.text.valueOrNull}': ${it.state} ${it.message}") }
  name.value = "my_project"
  val gridView = grid.getView(lifetime, project)
  println("grid view: ${gridView.javaClass.simpleName} with ${gridView.componentCount} cells")

  // Builds a line whose only column is a label, expanded from the start, with the given lines as
  // its children.
  fun line(text: String, vararg children: BeTreeGridLine) =
    BeTreeGridLine(listOf(text.getBeLabel())).apply { isExpanded.value = true; this.children.addAll(children) }
  val treeGrid = BeTreeGrid().apply { lines.addAll(listOf(line("src", line("Main.kt"), line("Util.kt")), line("README.md"))) }
  val tree = treeGrid.getView(lifetime, project) as BeTree
  // Added after the view exists, so whether "pom.xml" appears in the rows below depends on the
  // view following changes to lines.
  treeGrid.lines.add(line("pom.xml"))
  for (row in 0 until tree.rowCount) {
    val node = tree.getPathForRow(row).lastPathComponent as DefaultMutableTreeNode
    val label = treeGridUserObject(node).line.columnElements[0] as BeRichText
    // Rows directly under the tree root have level 1, so top-level lines print without indentation
    // and each nesting step adds two spaces.
    println("tree row $row: ${"  ".repeat(node.level - 1)}${label.text.value.toSimpleText()}")
  }
  // Ending the lifetime drops the validation subscription and the views created against it.
  lifetime.terminate()
}
