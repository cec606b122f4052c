/*
 * Starts the app against five served operators and checks the default choice of operator 1: its
 * Uzbek description, five wheel items, its served image, and the ums colour and drawables on the
 * status bar, bottom bar, wheel background and SMS icon. A second run under a Russian locale
 * expects the Russian description.
 */
package uz.ecma.ussdc005

import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uz.ecma.ussdc005.util.wheelview.WheelView

/** The app opens, loads the operators and their images, and takes operator 1's theme. */
@RunWith(RobolectricTestRunner::class)
class OpenAppTest {

    @Test
    fun loadsOperatorsAndTakesTheFirstOnesTheme() = OperatorServer(FIVE_OPERATORS, mapOf("op1.png" to PNG)).use {
        val activity = startApp()
        val screen = activity.homeScreen
        // Colour index 0 of AppModule's listColor, the slot for operator id 1.
        val ums = ContextCompat.getColor(activity, R.color.ums)

        assertEquals("uz 1", activity.findViewById<AppCompatTextView>(R.id.description).text.toString())
        assertEquals(5, activity.findViewById<WheelView>(R.id.wheel_view).adapter!!.count)
        // op1.png was served and merged onto the wheel item's base; op2.png is missing.
        assertTrue(screen.images[0] is BitmapDrawable && screen.images[0] !in screen.fallbackItems)
        // images[1] is operator 2's item; the server holds no op2.png, so it is the very fallback
        // object.
        assertSame(screen.fallbackItems[1], screen.images[1])

        assertEquals(ums, activity.window.statusBarColor)
        // createdFromResId is the resource the shadowed drawable was loaded from, so this checks
        // which drawable was set, not its pixels.
        assertEquals(R.drawable.ums_bottom_background, shadowOf(activity.findViewById<android.view.View>(R.id.bottom_bar).background).createdFromResId)
        assertEquals(R.drawable.ums_top_back, shadowOf(activity.findViewById<AppCompatImageView>(R.id.wheel_view_background).drawable).createdFromResId)
        assertEquals(ums, activity.findViewById<AppCompatImageView>(R.id.sms_icon).supportImageTintList!!.defaultColor)
    }

    @Test
    @Config(qualifiers = "ru")
    fun showsTheDescriptionInRussianOnARussianDevice() = OperatorServer(FIVE_OPERATORS).use {
        // The ru qualifier gives the device a Russian locale, so AppModule.language provides
        // Language.RU.
        assertEquals("ru 1", startApp().findViewById<AppCompatTextView>(R.id.description).text.toString())
    }
}
