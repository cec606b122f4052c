/*
 * Opens each home-screen tile in turn against five served operators. For each one it checks the
 * destination reached and the label CategoryScreen shows, then presses home and checks that the
 * home screen is back with its five wheel items.
 */
package uz.ecma.ussdc005

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.ecma.ussdc005.util.wheelview.WheelView

/** Each tile opens its category, and the home button brings the home screen back. */
@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    @Test
    fun eachTileOpensItsScreenAndHomeReturns() = OperatorServer(FIVE_OPERATORS).use {
        val activity = startApp()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        listOf(
            Triple(R.id.internet_item, R.id.internetScreen, R.string.internet),
            Triple(R.id.ussd_item, R.id.ussdCodesScreen, R.string.ussd),
            Triple(R.id.tarif_reja_item, R.id.tariffPlansScreen, R.string.tarif_reja),
            Triple(R.id.services_item, R.id.serviceCategoryScreen, R.string.services),
            Triple(R.id.sms_item, R.id.smsPackagesScreen, R.string.sms),
            Triple(R.id.minut_item, R.id.daqiqaCategoryScreen, R.string.minut)
        ).forEach { (tile, destination, label) ->
            activity.findViewById<View>(tile).performClick()
            // Runs the posted fragment transaction, so the new screen's view exists before the
            // test reads it.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(destination, navController.currentDestination!!.id)
            // The shown screen's root view is CategoryScreen's TextView, so this expects the
            // destination's label to equal the tile's string.
            assertEquals(activity.getString(label), (activity.shownScreen.requireView() as TextView).text.toString())

            activity.findViewById<View>(R.id.home_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.id.navigation_home, navController.currentDestination!!.id)
            // Five items show that the home screen came back with its wheel adapter still filled
            // after the round trip.
            assertEquals(5, activity.findViewById<WheelView>(R.id.wheel_view).adapter!!.count)
        }
    }
}
