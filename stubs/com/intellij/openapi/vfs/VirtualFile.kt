// Stand-in for the IDE platform's virtual file system: local files by path and url.
package com.intellij.openapi.vfs

import java.io.File

abstract class VirtualFileSystem(val protocol: String)

open class VirtualFile(val path: String, val fileSystem: VirtualFileSystem) {
  val url: String get() = VirtualFileManager.constructUrl(fileSystem.protocol, path)
  val name: String get() = path.substringAfterLast('/')
  /**
   * Reads the disk as UTF-8 on each call, while the platform serves cached content in the file's
   * charset.
   */
  open fun contentsToString(): String = File(path).readText()
  override fun equals(other: Any?) = other is VirtualFile && other.url == url
  override fun hashCode() = url.hashCode()
}

class LocalFileSystem private constructor() : VirtualFileSystem(PROTOCOL) {
  /**
   * Only regular files are found, while the platform's local file system also returns directories.
   */
  fun findFileByPath(path: String): VirtualFile? = if (File(path).isFile) VirtualFile(path, this) else null

  companion object {
    const val PROTOCOL = "file"
    private val instance = LocalFileSystem()
    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}

class VirtualFileManager private constructor() {
  fun findFileByUrl(url: String): VirtualFile? =
    if (extractProtocol(url) == LocalFileSystem.PROTOCOL) LocalFileSystem.getInstance().findFileByPath(extractPath(url)) else null

  companion object {
    private val instance = VirtualFileManager()
    @JvmStatic
    fun getInstance(): VirtualFileManager = instance
    @JvmStatic
    fun constructUrl(protocol: String, path: String): String = "$protocol://$path"
    @JvmStatic
    fun extractProtocol(url: String): String? = url.indexOf("://").takeIf { it >= 0 }?.let { url.substring(0, it) }
    @JvmStatic
    fun extractPath(url: String): String = url.indexOf("://").let { if (it >= 0) url.substring(it + 3) else url }
  }
}
