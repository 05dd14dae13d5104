/*
 * Hands out cell renderers per control class, so several controls of one class drawn in the same
 * pass each get their own renderer instance, and the instances are reused from pass to pass.
 * getComponent takes the next pooled renderer for the control's class and asks ViewRegistry for a
 * new one when the pool runs out. resetCounter must run between passes so the next pass starts
 * again from the first renderer. Controls that have no renderer fall back to a full view, which is
 * built once and then kept.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import kotlin.reflect.KClass

// Renderers per model class; each control rendered in one pass gets the next renderer of its class
class RdRendererCache(private val project: Project) {
  /**
   * The pool grows to the largest number of controls of one class seen in a single pass, and
   * entries are never removed.
   */
  private val renderers = HashMap<KClass<out BeControl>, MutableList<ITreeGridRenderer<BeControl>>>()
  private val counters = HashMap<KClass<out BeControl>, Int>()
  /**
   * Fallback views are keyed by control and built with Lifetime.Eternal, so they live as long as
   * this cache does.
   */
  private val views = HashMap<BeControl, JComponent>()

  /**
   * Always returns the first pooled renderer, whatever the pass counter says, and uses the project
   * passed in rather than the field when it has to create one.
   */
  fun getByKey(control: BeControl, project: Project): ITreeGridRenderer<BeControl>? =
    rendererAt(control, 0, project)

  private fun rendererAt(control: BeControl, index: Int, project: Project): ITreeGridRenderer<BeControl>? {
    val pool = renderers.getOrPut(control::class) { ArrayList() }
    // The pool grows by one only when index is just past its end. Callers never pass more than
    // that, because a counter advances only after a renderer exists at its index. If the registry
    // has no renderer, the method returns null and adds nothing.
    if (index == pool.size) pool.add(ViewRegistry.getInstance(project).getRenderer(control) ?: return null)
    return pool[index]
  }

  /**
   * Returns false for null, for a control with no renderer, and when the renderer's containsEditor
   * says no.
   */
  fun isEditable(model: BeControl?): Boolean =
    model != null && getByKey(model, project)?.containsEditor(model) == true

  fun getComponent(control: BeControl, component: JComponent?, settings: RdCellSettings): JComponent {
    // For example, the third control of one class in a pass reads 2 here and gets pool[2], which
    // is created on first use.
    val index = counters[control::class] ?: 0
    val renderer = rendererAt(control, index, project)
      ?: return views.getOrPut(control) { control.getView(Lifetime.Eternal, project) }
    // The counter advances only when a renderer was found, so fallback views take up no slot.
    counters[control::class] = index + 1
    return renderer.reset(component, control, settings)
  }

  fun resetCounter() {
    counters.clear()
    // Also forwards resetCounter to every pooled renderer.
    renderers.values.forEach { pool -> pool.forEach { it.resetCounter() } }
  }
}
