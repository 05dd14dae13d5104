// Stand-in for the IDE platform's hint listener.
package com.intellij.ui

import java.util.EventListener
import java.util.EventObject

interface HintListener : EventListener {
  fun hintHidden(event: EventObject)
}
