// Stand-in for the IDE platform's disposable objects.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
