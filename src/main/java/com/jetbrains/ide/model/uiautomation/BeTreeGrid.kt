package com.jetbrains.ide.model.uiautomation

open class BeTreeGrid : BeControl()
