/*
 * Draws a styled control by wrapping the content's component, taken from a renderer cache, in a
 * panel that applies the control's margin, background, tooltip and opacity. getNewInstance chooses
 * the wrapper, and reset refills a wrapper from getElement each time a cell is drawn. Updates,
 * editability and counter resets are passed to the same cache.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.GraphicsConfig
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.marginToBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.AlphaComposite
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.JPanel

class BeStyleRenderer(val project: Project) : RdMultiRenderer<JComponent, BeStyleControl>() {

    override fun isEditable() = false

    private val myCache = RdRendererCache(project)

    override fun addUpdate(element: BeStyleControl, lifetime: Lifetime, update: () -> Unit) {
        // If the cache has no renderer for the content, no update is registered.
        myCache.getByKey(element.content, project)?.addUpdate(element.content, lifetime, update)
    }

    override fun containsEditor(model: BeStyleControl): Boolean {
        return myCache.isEditable(model.content)
    }

    override fun getNewInstance(isEditor: Boolean, model: BeStyleControl): JComponent {
        val opacity = model.opacity.value?.opacity
        // Only partially transparent content gets the alpha-compositing panel
        return if (opacity != null && opacity > 0f && opacity < 1f) {
            object : JPanel(BeComponents.getMigLayout()) {
                override fun paint(g: Graphics) {
                    if (opacity == 1.0f || opacity == 0.0f) {
                        super.paint(g)
                    } else {
                        // The graphics state is saved so that the alpha composite does not carry
                        // over to later painting with the same Graphics. With opacity 0.5, the
                        // children paint at half alpha. The panel's own background and border are
                        // not painted.
                        val config = GraphicsConfig(g)
                        val g2d = g as Graphics2D
                        g2d.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity)
                        super.paintChildren(g2d)
                        config.restore()
                    }
                }
            }
        } else {
            BeComponents.getNewGridInstance().apply { isOpaque = false }
        }
    }

    override fun reset(
        component: JComponent?,
        value: BeStyleControl,
        settings: RdCellSettings
    ): JComponent {
        val element = getElement(settings.isEditor, value)
        // A reused wrapper is emptied, so it holds only this cell's content.
        element.removeAll()

        val box = myCache.getComponent(value.content, component, settings)

        val margin = value.margin.value?.margin

        if (margin != null) {
            element.border = marginToBorder(margin)
        } else {
            element.border = JBUI.Borders.empty()
        }

        // The wrapper copies the content's opacity, so opaque content's background also fills the
        // margin area.
        element.isOpaque = box.isOpaque
        if (element.isOpaque) {
            element.background = box.background
        }

        val backgroundColor = value.backgroundColor.value
        if(backgroundColor != null){
            // Selected cells take the grid's selection background. The content is then made
            // transparent so that the wrapper's color shows through.
            val beColor = if (settings.isSelected) {
                BeGridUI.getBackground(true, true)
            } else {
                backgroundColor.color.toColor()
            }
            element.background = beColor
            box.isOpaque = false
            element.isOpaque = true
        }

        box.toolTipText = value.tooltip.value

        // In MigLayout, "dock center" makes the content fill the space inside the border.
        element.add(box, "dock center")

        return element
    }

    override fun resetCounter() {
        super.resetCounter()

        // The cache's counter is reset along with this renderer's own counter.
        myCache.resetCounter()
    }
}
