/*
 * Sides of a margin; getFromInsets maps them to the left, right, top and bottom insets.
 */
package com.jetbrains.rd.ui.bindable.views.utils

enum class BeMarginDirection { L, R, T, B }
