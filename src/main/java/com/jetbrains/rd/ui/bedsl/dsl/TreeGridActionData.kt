/*
 * Bundles what a tree-grid action works with: the selected-element property, the backing list, a
 * lifetime and the grid.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ViewableList

/**
 * As a data class, equality, hashing and copy cover all four fields.
 */
data class TreeGridActionData<T : Any>(val selectedElement: IProperty<T?>, val collection: ViewableList<T>, val lifetime: Lifetime, val list: BeTreeGrid)
