// Stand-in for the IDE platform's popup listener and the event it receives when a popup closes.
package com.intellij.openapi.ui.popup

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

class LightweightWindowEvent(val popup: JBPopup, val isOk: Boolean)
