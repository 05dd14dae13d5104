// Stand-in for the IDE platform's project: a named holder of per-project data.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.UserDataHolderBase

open class Project(val name: String = "project") : UserDataHolderBase(), Disposable {
  override fun dispose() {}
}
