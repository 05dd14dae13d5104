package com.jetbrains.rd.ui.bindable

import javax.swing.JComponent
import javax.swing.plaf.LayerUI

class MyLayerUISubclass : LayerUI<JComponent>()
