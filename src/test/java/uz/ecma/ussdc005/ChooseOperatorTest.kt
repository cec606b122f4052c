/*
 * Drives the real wheel with synthetic touches against five served operators and checks that the
 * description and status-bar colour follow the chosen operator.
 */
package uz.ecma.ussdc005

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.ecma.ussdc005.util.wheelview.WheelView

/** Turning the wheel or tapping an item chooses that operator. */
@RunWith(RobolectricTestRunner::class)
class ChooseOperatorTest {

    // On the default 320x470 display HomeScreen makes a wheel of radius 281 with items of radius
    // 30: 25 items around it, 14.4 degrees apart.
    private val step = 14.4

    @Test
    fun dragAndTapChooseTheOperator() = OperatorServer(FIVE_OPERATORS).use {
        val activity = startApp()
        val wheel = activity.findViewById<WheelView>(R.id.wheel_view)
        val description = activity.findViewById<AppCompatTextView>(R.id.description)

        // A down on item 1 and then two moves of half a step each turn the wheel by 14.4 degrees,
        // exactly one item, so it stops at position 1, which the test expects to show operator 2.
        wheel.touch(wheel.itemPoint(1.0, step), wheel.itemPoint(0.5, step), wheel.itemPoint(0.0, step))
        assertEquals("uz 2", description.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.uzmobile), activity.window.statusBarColor)

        // A tap with no move: the wheel now stands at position 1, so the point where item 1 sat at
        // turn 0 holds item 2, and operator 3 is chosen.
        wheel.touch(wheel.itemPoint(1.0, step))
        assertEquals("uz 3", description.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.ucell), activity.window.statusBarColor)
    }
}
