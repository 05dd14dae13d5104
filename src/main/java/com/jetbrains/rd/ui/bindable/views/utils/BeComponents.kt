/*
 * Builds MigLayout panels with zero insets. A positive GridSettings.width wraps rows after that
 * many cells, so width 3 gives "ins 0, wrap 3"; a width of 0 or less keeps all cells in one row.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

object BeComponents {
    class GridSettings {
        // Number of cells in a row, 0 for one row
        var width = 0
    }

    fun getMigLayout(settings: GridSettings = GridSettings()): MigLayout =
        MigLayout(if (settings.width > 0) "ins 0, wrap ${settings.width}" else "ins 0")

    fun getNewGridInstance(configure: (GridSettings) -> Unit = {}): JPanel =
        JPanel(getMigLayout(GridSettings().also(configure)))
}
