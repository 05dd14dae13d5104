/*
 * Maps control model classes to the Swing views that display them, with one registry per project
 * kept in its user data. Each class has a binder that builds a component, a renderer factory for
 * tree-grid cells, or both. getView tries binders first, then renderers, and fails when neither
 * matches. Lookups scan in insertion order and take the first class the control is an instance of,
 * so registration order decides between a class and its superclass.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeMutableSpanGrid
import com.jetbrains.ide.model.uiautomation.BeNotification
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bindable.views.LabelViewControl
import com.jetbrains.rd.ui.bindable.views.MutableSpanGridViewControl
import com.jetbrains.rd.ui.bindable.views.NotificationViewControl
import com.jetbrains.rd.ui.bindable.views.TabbedViewControl
import com.jetbrains.rd.ui.bindable.views.customControls.CustomComboBoxControl
import com.jetbrains.rd.ui.bindable.views.listControl.BeTreeOrTable
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeButtonRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeCheckBoxRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeStyleRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import kotlin.reflect.KClass

class ViewRegistry(val project: Project) {
  /**
   * Insertion-ordered, so the first matching class wins. Registering an existing class again
   * replaces its binder but keeps the class's original position.
   */
  private val binders = LinkedHashMap<KClass<out BeControl>, ViewBinder<*>>()
  /**
   * Holds factories rather than renderers, so each getRenderer call gets a new renderer with its
   * own component pool.
   */
  private val renderers = LinkedHashMap<KClass<out BeControl>, () -> ITreeGridRenderer<*>>()

  /**
   * Built-in registrations. Since getView consults binders before renderers, a class registered in
   * both maps is always bound rather than rendered.
   */
  init {
    register(BeTreeGrid::class, BeTreeOrTable(project))
    register(BeComboBox::class, object : ViewBinder<BeComboBox> {
      override fun bind(viewModel: BeComboBox, lifetime: Lifetime): JComponent = CustomComboBoxControl(viewModel, lifetime, project)
    })
    registerRenderer(BeGrid::class) { BeGridRenderer(project) }
    registerRenderer(BeStyleControl::class) { BeStyleRenderer(project) }
    registerRenderer(BeCheckbox::class) { BeCheckBoxRenderer() }
    registerRenderer(BeAbstractButton::class) { BeButtonRenderer() }
    register(BeAbstractText::class, LabelViewControl())
    register(BeNotification::class, NotificationViewControl(project))
    register(BeMutableSpanGrid::class, MutableSpanGridViewControl(project))
    register(BeTabbedControl::class, TabbedViewControl(project))
  }

  fun <T : BeControl> register(modelClass: KClass<T>, binder: ViewBinder<T>) {
    binders[modelClass] = binder
  }

  fun <T : BeControl> registerRenderer(modelClass: KClass<T>, renderer: () -> ITreeGridRenderer<T>) {
    renderers[modelClass] = renderer
  }

  /**
   * A linear first-match scan. The unchecked cast relies on each binder being stored under its own
   * model class, which register's signature enforces.
   */
  @Suppress("UNCHECKED_CAST")
  fun getBinder(control: BeControl): ViewBinder<BeControl>? =
    binders.entries.firstOrNull { it.key.isInstance(control) }?.value as ViewBinder<BeControl>?

  @Suppress("UNCHECKED_CAST")
  fun getRenderer(control: BeControl): ITreeGridRenderer<BeControl>? =
    renderers.entries.firstOrNull { it.key.isInstance(control) }?.value?.invoke() as ITreeGridRenderer<BeControl>?

  companion object {
    private val KEY = Key.create<ViewRegistry>("ViewRegistry")

    // Created on the first request for a project and reused afterwards.
    fun getInstance(project: Project): ViewRegistry =
      project.getUserData(KEY) ?: ViewRegistry(project).also { project.putUserData(KEY, it) }
  }
}

/**
 * Prefers a bound component. Otherwise the control is rendered once through a fresh renderer as an
 * enabled, unselected, unfocused editor cell with no highlight. With neither registered, it throws
 * IllegalStateException naming the class.
 */
fun BeControl.getView(lifetime: Lifetime, project: Project): JComponent {
  val registry = ViewRegistry.getInstance(project)
  registry.getBinder(this)?.let { return it.bind(this, lifetime) }
  // With isEditor true, renderers built on RdMultiRenderer.getElement create a new component
  // instead of taking one from their pool.
  registry.getRenderer(this)?.let { return it.reset(null, this, RdCellSettings(true, false, false, true, false)) }
  error("No view registered for ${this::class.qualifiedName}")
}
