// Stand-in for the IDE platform's scalable icon base.
package com.intellij.util.ui

import javax.swing.Icon

abstract class JBScalableIcon : Icon
