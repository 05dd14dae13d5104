// Stand-in for the IDE platform's status text: the text a component shows when it is empty.
package com.intellij.util.ui

class StatusText {
  var text: String = ""
}
