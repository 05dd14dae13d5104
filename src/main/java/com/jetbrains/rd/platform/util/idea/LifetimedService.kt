/*
 * Gives a disposable service a lifetime nested under the eternal one; disposing the service
 * terminates that lifetime.
 */
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

abstract class LifetimedService : Disposable {
  private val serviceLifetimeDefinition = Lifetime.Eternal.createNested()
  val serviceLifetime: Lifetime get() = serviceLifetimeDefinition

  override fun dispose() = serviceLifetimeDefinition.terminate()
}
