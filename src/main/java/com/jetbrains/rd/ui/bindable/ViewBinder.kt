/*
 * Creates a Swing component for a control model under a lifetime. The interface is contravariant,
 * so a binder for a supertype also serves its subtypes.
 */
package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

interface ViewBinder<in T : BeControl> {
  fun bind(viewModel: T, lifetime: Lifetime): JComponent
}
