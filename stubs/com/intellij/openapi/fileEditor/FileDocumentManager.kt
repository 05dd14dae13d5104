// Stand-in for the IDE platform's file-to-document manager: one document per file, loaded from its text.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile

class FileDocumentManager private constructor() {
  private val documents = HashMap<VirtualFile, Document>()

  fun getDocument(file: VirtualFile): Document? = documents.getOrPut(file) { DocumentImpl(file.contentsToString()) }

  companion object {
    private val instance = FileDocumentManager()
    @JvmStatic
    fun getInstance(): FileDocumentManager = instance
  }
}
