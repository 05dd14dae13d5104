// Stand-in for the IDE platform's relative point: a point in the coordinates of a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point

class RelativePoint(val component: Component, val point: Point)
