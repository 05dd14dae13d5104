/*
 * Lets a virtual file expose an identifier of any type.
 */
package com.jetbrains.rd.ide.vfs

interface IProtocolVirtualFile {
  val fileId: Any
}
