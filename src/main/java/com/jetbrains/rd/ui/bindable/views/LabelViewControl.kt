/*
 * Binds a text model to a non-opaque panel holding a label whose text tracks the model's text. The
 * panel itself is bound to the model through bindTo for the same lifetime.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.utils.bindTo
import com.jetbrains.rd.ui.toSimpleText
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class LabelViewControl : ViewBinder<BeAbstractText> {
    override fun bind(viewModel: BeAbstractText, lifetime: Lifetime): JComponent {
        val label = JLabel()
        // Formatting is dropped, because toSimpleText joins only the part texts; colors and styles
        // never reach the label.
        viewModel.text.advise(lifetime) { label.text = it.toSimpleText() }
        return JPanel(BorderLayout()).also {
            // Non-opaque, so the parent's background shows through.
            it.isOpaque = false
            it.add(label)
            viewModel.bindTo(it, lifetime)
        }
    }
}
