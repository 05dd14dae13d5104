/*
 * Tree grid model: top-level rows in an observable list, a progress value that starts as an
 * indefinite progress which is not running, and empty-state text.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

open class BeTreeGrid : BeControl() {
  val lines = ViewableList<BeTreeGridLine>()
  val progress: IProperty<AbstractProgress> = Property(IndefiniteProgress())
  val emptyText: IProperty<String> = Property("")
}
