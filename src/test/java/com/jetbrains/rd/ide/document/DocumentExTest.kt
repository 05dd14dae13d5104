/*
 * Tests document ids, extension lookup by key, and the editor's scroll adjustment.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdFileDocumentIdImpl
import org.junit.jupiter.api.Test
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class DocumentExTest {
  @Test
  fun `document ids describe their files`() {
    val file = File.createTempFile("notes", ".txt").apply { deleteOnExit() }
    // A local file's id is a file id holding its path and "file".
    val id = LocalFileSystem.getInstance().findFileByPath(file.path)!!.createDocumentId()
    assertEquals(RdFileDocumentIdImpl(file.path, "file"), id)
    assertEquals("file://${file.path}", id.url())
    assertEquals("file://${file.name}", id.toDebugString())
    // The log category is the file name with dots replaced by '·', so notes1.txt becomes
    // notes1·txt.
    assertEquals(file.name.replace('.', '·'), id.createLogCategory())
    assertTrue(id.isLocalFile())
    // An id made with "jar" as second argument is not a local file.
    assertFalse(createDocumentId("/a.cs", "jar").isLocalFile())
    val abstractId = RdAbstractDocumentId("scratch")
    assertEquals("scratch", abstractId.toDebugString())
    assertEquals("scratch", abstractId.createLogCategory())
  }

  @Test
  fun `extensions are found by key`() {
    val extension = DocumentExtension("highlighting")
    val model = RdDocumentModel(listOf(DocumentExtension("other"), extension))
    // The key's name is matched against the extension's name, and the stored instance itself is
    // returned.
    assertSame(extension, model.getExtension(Key.create<DocumentExtension>("highlighting")))
    assertNull(model.getExtension(Key.create<DocumentExtension>("missing")))
  }

  @Test
  fun `scroll position is centered only when the caret line is out of view`() {
    val editor = EditorImpl(DocumentImpl("line\n".repeat(100)), visibleHeight = 160)
    editor.caretModel.offset = 5 * 3
    adjustScrollPosition(editor)
    assertEquals(0, editor.scrollingModel.visibleArea.y)
    editor.caretModel.offset = 5 * 50
    adjustScrollPosition(editor)
    assertEquals(50 * 16 + 8 - 80, editor.scrollingModel.visibleArea.y)
  }
}
