/*
 * Finds a platform icon by reflection from an IconModel id. The part before the last dot selects a
 * nested AllIcons class and the last part selects a getter on it, so "Actions.Refresh" calls
 * AllIcons$Actions.getRefresh; an id without a dot is looked up on AllIcons itself. A missing
 * class or method, or a result that is not an Icon, gives null.
 */
package com.jetbrains.rd.ui.icons

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

// The model's id names an icon of the platform's icon set, as "Group.Name"
fun IconModel.toIdeaIcon(project: Project?): Icon? {
  val group = id.substringBeforeLast('.', "")
  val holderName = AllIcons::class.java.name + (if (group.isEmpty()) "" else "$" + group.replace('.', '$'))
  val holder = runCatching { Class.forName(holderName) }.getOrNull() ?: return null
  // Kotlin objects expose INSTANCE; without that field the receiver stays null, and only a static
  // getter can then be invoked.
  val instance = runCatching { holder.getField("INSTANCE").get(null) }.getOrNull()
  return runCatching { holder.getMethod("get" + id.substringAfterLast('.')).invoke(instance) as? Icon }.getOrNull()
}
