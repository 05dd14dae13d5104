package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeControl

interface ITreeGridRenderer<T : BeControl> {
}
