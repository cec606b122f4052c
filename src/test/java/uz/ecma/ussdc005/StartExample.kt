/*
 * Runs as a test but asserts nothing: it starts the app, prints the description, the wheel item
 * count and whether the progress is hidden, then saves a screenshot of the window. It starts no
 * server of its own, so one must already be answering the app's requests.
 */
package uz.ecma.ussdc005

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.ecma.ussdc005.util.wheelview.WheelView

/**
 * The README's start example, not a test: with the operator server's stand-in running, starts the
 * app on a 1080x1920 phone, prints what the home screen shows and saves it to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        val activity = startApp()
        println("description: " + activity.findViewById<TextView>(R.id.description).text)
        println("wheel items: " + activity.findViewById<WheelView>(R.id.wheel_view).adapter?.count)
        println("progress hidden: " + (activity.findViewById<View>(R.id.progress).visibility == View.GONE))
        val root = activity.window.decorView
        // The w360dp-h640dp-xxhdpi qualifier gives 360 x 3 = 1080 by 640 x 3 = 1920 pixels; native
        // graphics mode makes the drawn pixels real.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // FileOutputStream throws if the target directory does not exist.
        FileOutputStream("target/home.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
