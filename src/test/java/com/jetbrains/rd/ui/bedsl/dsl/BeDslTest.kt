/*
 * Checks the BeDsl builders. Controls bound to a Property copy changes in both directions until
 * the given lifetime ends. Style modifiers collect on one BeStyleControl wrapped around the
 * original control. The label and grid helpers fill in text, visibility and sizing.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBoundsType
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BePredefinedBehaviorButton
import com.jetbrains.ide.model.uiautomation.BeSizeModifier
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.RgbColor
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabelWithShortCut
import com.jetbrains.rd.ui.bindable.views.utils.getSimpleText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import java.awt.Color
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class BeDslTest {
  @Test
  fun textBoxAndPropertyFollowEachOther() {
    val lifetime = Lifetime.Eternal.createNested()
    val property = Property("abc")
    // The initial selection spans the whole text, so its length is 3 for "abc".
    val box = textBox(property, lifetime).withReadOnly()
    assertEquals("abc", box.text.value)
    assertEquals(3, box.settings.selectionLength.value)
    assertTrue(box.settings.readonly.value)
    property.value = "from property"
    assertEquals("from property", box.text.value)
    box.text.set("from box")
    assertEquals("from box", property.value)
    lifetime.terminate()
    // After the lifetime ends, the box no longer writes back, so the property keeps "from box".
    box.text.set("after")
    assertEquals("from box", property.value)

    val counter = Property(1)
    // The spinner has a range of 0 to 10 and is bound for good, so 7 goes straight into the
    // property.
    val spinner = spinner(counter, Lifetime.Eternal, 0, 10)
    spinner.value.set(7)
    assertEquals(7, counter.value)
    // The expandable box starts from the property's current value.
    assertEquals("from box", textBoxExpandable(property, Lifetime.Eternal).text.value)

    // pathSelector yields a text box whose right-side buttons are an open-file dialog and a reset,
    // in that order.
    val selector = pathSelector(Property("/tmp"), Lifetime.Eternal) as BeTextBox
    val buttons = selector.rightActions.valueOrNull!!.map { (it as BePredefinedBehaviorButton).predefinedBehavior }
    assertEquals(listOf(BeCommonBehavior.OPEN_FILE_DIALOG, BeCommonBehavior.RESET_VALUE), buttons)
  }

  @Test
  fun styleModifiersWrapTheControlOnce() {
    val label = "name".getBeLabel()
    // The first modifier wraps the label; each later one adds to that same wrapper, so content is
    // still the label.
    val styled = label.withMargin { margin(1, 2, 3, 4) }.withOpacity(0.5f).withColor(Color.RED).withMinSize(width = 10)
    styled as BeStyleControl
    assertSame(label, styled.content)
    // margin(1, 2, 3, 4) becomes four pixel items in the same order.
    val px = { n: Int -> BeMarginItem(BeMarginType.PIXEL, n) }
    assertEquals(BeMargin(px(1), px(2), px(3), px(4)), styled.margin.value!!.margin)
    assertEquals(0.5f, styled.opacity.value!!.opacity)
    // Color.RED is stored as RgbColor(255, 0, 0) in the background color.
    assertEquals(RgbColor(255, 0, 0), styled.backgroundColor.value!!.color)
    // Only a width was given, so the height is stored as -1.
    assertEquals(BeSizeModifier(BeBoundsType.MIN_SIZE, BeControlSizeCustom(10, -1)), styled.sizes.single())
    // A modifier called on the wrapper returns the wrapper itself instead of wrapping it again.
    assertSame(styled, styled.withMaxSize(5, 5))
  }

  @Test
  fun labelsAndGrids() {
    val label = "open file".getBeLabelWithShortCut()
    // The shortcut variant capitalises the first letter, while getBeLabel keeps the text as given.
    assertEquals("Open file", label.getSimpleText())
    assertEquals(ControlVisibility.Visible, label.visible.valueOrNull)
    assertEquals("open file", "open file".getBeLabel().getSimpleText())

    // addElement defaults to Fit sizing; both sizes use a unit of 1.
    val grid = BeGrid().addElement(label).addElement(label, BeSizingType.Fill)
    assertEquals(listOf(BeUnitSize(BeSizingType.Fit, 1), BeUnitSize(BeSizingType.Fill, 1)), grid.items.valueOrNull!!.map { it.size })
  }
}
