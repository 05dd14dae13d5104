package com.jetbrains.rd.ide.model

abstract class AbstractDocumentVersion

data class RdDocumentVersion(val value: Int) : AbstractDocumentVersion(), Comparable<RdDocumentVersion> {
  override fun compareTo(other: RdDocumentVersion): Int = value.compareTo(other.value)
}
