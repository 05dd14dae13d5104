/*
 * Looks up document model extensions by key, turns document ids into debug strings and
 * log-category names, tells whether an id refers to a local file, builds file-based ids from
 * virtual files, and recenters an editor on its caret. Building an id splits a virtual file's URL
 * into protocol and path, then wraps both in a file document id.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.PathUtil
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentIdWithFileId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdFileDocumentId
import com.jetbrains.rd.ide.model.RdFileDocumentIdImpl
import com.jetbrains.rd.ide.model.RdFileIdOld
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import java.nio.file.Paths
import org.jetbrains.annotations.ApiStatus.ScheduledForRemoval

/**
 * Compares each extension's key with the key's string form and returns the first match, or null if
 * none matches; the cast to T is unchecked.
 */
@Suppress("UNCHECKED_CAST")
fun <T: DocumentExtension> RdDocumentModel.getExtension(key: Key<T>) = extensions.find { it.key == key.toString() } as T?

fun RdDocumentId.toDebugString(): String = when (this) {
    is RdFileDocumentId -> "$protocol://${Paths.get(filePath).fileName}"
    is RdAbstractDocumentId -> this.descriptor
    else -> this.toString()
}

@Deprecated("Use RdFileId when using identity of files")
@ScheduledForRemoval
fun RdFileDocumentId.url() = VirtualFileManager.constructUrl(protocol, filePath)

fun RdDocumentId.isLocalFile(): Boolean {
    // Ids carrying a file id count as local whatever their protocol; plain file ids count only
    // with the "file" protocol.
    return (this is RdFileDocumentId && protocol == "file") || this is RdDocumentIdWithFileId
}

@Deprecated("Use RdFileId when using identity of files")
fun VirtualFile.createDocumentId(): RdFileDocumentId {
    val protocol: String
    // Protocol files report their own protocol; other files use the URL prefix, falling back to
    // their file system's protocol when the URL has none.
    if (this is IProtocolVirtualFile)
        protocol = (fileId as RdFileIdOld).protocol
    else
        protocol = VirtualFileManager.extractProtocol(url) ?: fileSystem.protocol
    val path = VirtualFileManager.extractPath(url)
    return createDocumentId(path, protocol)
}

@Deprecated("Use RdFileId when using identity of files")
@ScheduledForRemoval
fun createDocumentId(path: String, protocol: String = LocalFileSystem.PROTOCOL): RdFileDocumentId = RdFileDocumentIdImpl(path, protocol)

fun RdDocumentId.createLogCategory(): String = when (this) {
    is RdFileDocumentId -> PathUtil.getFileName(filePath).replace('.', '·')
    is RdAbstractDocumentId -> this.descriptor
    else -> this.toString()
}

/**
 * Centers the caret when its line lies outside the visible area.
 */
fun adjustScrollPosition(editor: Editor) {
    val visibleArea = editor.scrollingModel.visibleArea
    val caretLineY = editor.visualLineToY(editor.caretModel.visualPosition.line)
    // With no visible height there is nothing to center within, so the editor is left as is.
    if (visibleArea.height <= 0) return
    val caretLineBottom = caretLineY + editor.lineHeight
    val visibleAreaMin = visibleArea.y
    val visibleAreaMax = visibleArea.y + visibleArea.height
    // caret line at least partly visible
    if (caretLineBottom > visibleAreaMin && caretLineY < visibleAreaMax) return
    editor.scrollingModel.scrollToCaret(ScrollType.CENTER)
}
