/*
 * Per-cell rendering flags; row and column default to -1 when not given.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

data class RdCellSettings(
  val isEnabled: Boolean,
  val isSelected: Boolean,
  val hasFocus: Boolean,
  val isEditor: Boolean,
  val highlight: Boolean,
  val row: Int = -1,
  val column: Int = -1
)
