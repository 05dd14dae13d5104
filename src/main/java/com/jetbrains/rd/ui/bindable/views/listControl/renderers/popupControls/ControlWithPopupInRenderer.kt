/*
 * A Swing panel that shows a BeControl inside a list cell and, in editor mode, opens a popup list
 * of more BeControls just below itself on mouse press. Choosing an entry fires a BeButton's click
 * or flips a BeToggleButton's checked state, then calls mySetItemChosen. Both init and setValue
 * attach press listeners only when the cell is an editor, enabled, and the container is Visible.
 * All listeners share one popup reference and one press counter, so a second open request closes
 * the open popup instead.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

open class ControlWithPopupInRenderer(project: Project, migLayout: MigLayout, private val container: BeControl) : JPanel(migLayout) {
    private var popup: JBPopup? = null
    protected val myList = JBList<Any>()
    /**
     * Subclasses must assign this before any popup item is chosen, or the callback throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mySetItemChosen: () -> Unit
    private val myCache = RdRendererCache(project)
    private val myCellRenderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))
    /**
     * Press counter shared by every listener this class adds: odd counts open the popup, even
     * counts are ignored.
     */
    private var myClickCount = 0

    private fun initPopup(list: List<BeControl>?) {
        // A null list leaves the previous model in place.
        if (list == null) return
        myList.model = JBList.createDefaultListModel(*list.toTypedArray())
        myCache.resetCounter()
        myList.cellRenderer = myCellRenderer
    }

    protected fun createAndShowPopup(controlWithPopupInRenderer: ControlWithPopupInRenderer) {
        if (!isEnabled) return

        // A second request while a popup is showing acts as a toggle: it closes the popup and
        // opens nothing.
        if (popup != null) {
            popup!!.cancel()
            popup = null
            return
        }

        popup = JBPopupFactory.getInstance().createListPopupBuilder(myList)
                .setItemChoosenCallback(Runnable {
                    // With no selection the index is -1, so no control is triggered, but
                    // mySetItemChosen still runs and the counter still resets.
                    if (myList.selectedIndex >= 0) {
                        val control = myList.model.getElementAt(myList.selectedIndex) as BeControl

                        if (control is BeAbstractButton) {
                            when (control) {
                                is BeButton -> control.action.click.fire(Unit)
                                is BeToggleButton -> control.isChecked.value = !control.isChecked.value
                            }
                        }
                    }
                    mySetItemChosen()
                    // Resetting to 0 makes the next press odd again, so it reopens the popup.
                    myClickCount = 0
                })
                .setCancelCallback { true }
                .addListener(object : JBPopupListener {
                    override fun onClosed(event: LightweightWindowEvent) {
                        super.onClosed(event)
                        // Clearing the reference here lets the next press open a fresh popup after
                        // any kind of close.
                        popup = null
                    }
                })
                .setMinSize(Dimension(controlWithPopupInRenderer.width, -1))
                .createPopup()

        // Offsetting by the anchor's height places the popup's top-left at the anchor's
        // bottom-left corner.
        val point = Point(0, controlWithPopupInRenderer.height)
        popup?.show(RelativePoint(controlWithPopupInRenderer, point))
    }

    protected fun init(model: BeControl, editor: Boolean, clickCount: Int, values: List<BeControl>?) {
        isEnabled = model.enabled.value
        toolTipText = model.tooltip.value
        if (!editor) return
        else if (!isEnabled) return
        else if (container.visible.valueOrNull != ControlVisibility.Visible) return
        initPopup(values)

        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent?) {
                // Example: press 1 opens the popup, press 2 returns early, press 3 opens it again.
                if (++myClickCount % 2 == 0) return

                createAndShowPopup(this@ControlWithPopupInRenderer)

            }
        })
    }

    protected open fun setValue(value: BeControl, settings: RdCellSettings) {
        // Clearing first keeps the panel to one child per call, since add below appends the cached
        // component.
        removeAll()
        val isEnabled = value.enabled.value
        val c: JComponent = myCache.getComponent(value, null, settings)
        myCache.resetCounter()
        if (settings.isEditor && isEnabled && container.visible.valueOrNull == ControlVisibility.Visible) {
            val mouseAdapter = object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent?) {
                    if (++myClickCount % 2 == 0) return

                    createAndShowPopup(this@ControlWithPopupInRenderer)
                }
            }
            // For a JPanel the listener goes on each direct child rather than on the panel itself.
            if (c is JPanel) c.components.forEach { it.addMouseListener(mouseAdapter) }
            else c.addMouseListener(mouseAdapter)
        }

        add(c, "")
    }

    companion object {
        /**
         * Shared by every instance through the companion object; checkFlag returns its negation.
         */
        private var flag = false

        @JvmStatic
        fun setFlag(value: Boolean) {
            flag = value
        }

        @JvmStatic
        fun isFlag() = flag

        @JvmStatic
        fun checkFlag() = !isFlag()
    }
}
