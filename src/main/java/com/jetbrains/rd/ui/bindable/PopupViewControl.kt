/*
 * Marks a view with a single no-argument method, loadAndShowPopup.
 */
package com.jetbrains.rd.ui.bindable

interface PopupViewControl {
  fun loadAndShowPopup()
}
