/*
 * Checks how load failures surface as dialogs: an error answer from the server, an unresolved-host
 * message pushed straight into the view model, and a four-operator list that brings up the error
 * dialog once 45 seconds pass.
 */
package uz.ecma.ussdc005

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uz.ecma.ussdc005.ui.main.MainActivity

/** A failed load shows an error dialog that can't be cancelled, and its OK closes the app. */
@RunWith(RobolectricTestRunner::class)
class LoadErrorTest {

    /**
     * Reads AlertDialog's standard message view; the !! fails on a dialog without one.
     */
    private fun Dialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun anErrorAnswerShowsTheErrorDialogAndOkFinishes() = OperatorServer("", status = 500).use {
        // The server answers 500 with an empty body, so Retrofit's callback sees an unsuccessful
        // response.
        val activity = startApp()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.upload_datas_error), dialog.message())
        // Not cancelable, so neither back nor an outside touch can dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnresolvedHostShowsTheNetworkMessage() = OperatorServer(FIVE_OPERATORS).use {
        val activity = startApp()
        (activity.homeScreen.homeViewModel.error as MutableLiveData).value =
            "Unable to resolve host \"operator-images.example\""
        // Setting value directly on the main thread, where the test runs, makes the screen's
        // observer run at once; the cast works because error returns its MutableLiveData.
        assertEquals(activity.getString(R.string.check_network_connection), ShadowDialog.getLatestDialog().message())
    }

    @Test
    fun noListOfFiveAfter45SecondsShowsTheErrorDialog() =
        // Four operators are not taken, so the screen has none, as with an empty list.
        OperatorServer(FIVE_OPERATORS.substringBefore(",{\"id\":5") + "]").use {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Waits for the list itself rather than for the hidden progress that startApp waits
            // for.
            idleUntil { activity.homeScreen.homeViewModel.operators.value != null }
            assertNull(ShadowDialog.getLatestDialog())

            // idleFor moves the main looper's clock 45 seconds forward and runs the tasks due by
            // then, without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45))
            assertEquals(activity.getString(R.string.upload_datas_error), ShadowDialog.getLatestDialog().message())
        }
}
