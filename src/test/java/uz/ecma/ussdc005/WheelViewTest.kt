/*
 * Tests WheelView on its own, as an 800x400 view laid out by hand with five coloured items, and
 * records every scroll stop and selection. The stop listener assigns selected, so each drag leaves
 * the wheel snapped to the item it reported.
 */
package uz.ecma.ussdc005

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uz.ecma.ussdc005.ui.main.home.MaterialColorAdapter
import uz.ecma.ussdc005.util.wheelview.WheelView

/** The rules the wheel rests on: which item a drag stops at, and the positions it reports. */
@RunWith(RobolectricTestRunner::class)
class WheelViewTest {

    private val images = List(5) { ColorDrawable(it) }
    private val stopped = mutableListOf<Int>()
    private val selections = mutableListOf<Triple<Drawable?, Int, Int>>()

    // Radius 400 with items of radius 50 holds 4 rounds of the 5 items: 20 items, 18 degrees apart.
    private val wheel = WheelView(RuntimeEnvironment.getApplication(), null).apply {
        wheelRadius = 400
        wheelItemRadius = 50
        wheelOffsetY = -100
        adapter = MaterialColorAdapter(images)
        // Laid out by hand so the width is known, and with it the centre x of 400 that itemPoint
        // uses.
        layout(0, 0, 800, 400)
        onWheelItemSelectedListener = object : WheelView.OnWheelItemSelectListener {
            override fun onWheelItemSelected(parent: WheelView?, itemDrawable: Drawable?, position: Int, adapterPosition: Int) {
                selections += Triple(itemDrawable, position, adapterPosition)
            }

            override fun onWheelScrollStopped(position: Int) {
                stopped += position
                selected = position
            }
        }
    }

    @Test
    fun aDragStopsAtTheNearestItem() {
        // Dragged back by one item, then on by 0.4 and by 0.6 of an item, as HomeScreen selects it.
        wheel.touch(wheel.itemPoint(-1.0, 18.0), wheel.itemPoint(0.0, 18.0))
        wheel.touch(wheel.itemPoint(0.4, 18.0), wheel.itemPoint(0.0, 18.0))
        wheel.touch(wheel.itemPoint(0.6, 18.0), wheel.itemPoint(0.0, 18.0))
        // Moving back one item gives angle -18, position -1, which wraps to 19. Snapped to 342, a
        // turn of +7.2 gives 349.2 / 18 = 19.4, so 19 again. A turn of +10.8 gives 352.8 / 18 =
        // 19.6, so 20, which wraps to 0.
        assertEquals(listOf(19, 19, 0), stopped)
    }

    @Test
    fun anItemPastOneRoundReportsItsWheelAndAdapterPositions() {
        wheel.selected = 6
        wheel.selected = 22
        // 6 is below 20 and stays 6, with adapter item 6 % 5 = 1; 22 wraps to 2, with adapter item
        // 2.
        assertEquals(listOf(Triple(images[1], 6, 1), Triple(images[2], 2, 2)), selections)
    }
}
