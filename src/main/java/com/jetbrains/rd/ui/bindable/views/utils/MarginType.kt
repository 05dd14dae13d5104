/*
 * Holds four integer margins, one for each side.
 */
package com.jetbrains.rd.ui.bindable.views.utils

/**
 * As a data class, equality and copy() cover all four values.
 */
data class MarginType(
    val left:Int,
    val right:Int,
    val top:Int,
    val bottom:Int
)
