package com.jetbrains.rd.ui.icons

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.IconModel
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import javax.swing.ImageIcon

private val icons = ConcurrentHashMap<String, Icon>()

// An icon sent by the model, one per id
fun IconModel.toIdeaIcon(project: Project?): Icon = icons.getOrPut(id) { ImageIcon().apply { description = id } }
