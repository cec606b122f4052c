/*
 * Shared fixtures for the Robolectric tests: a local HTTP server that answers the app's Retrofit
 * client, a wait loop that runs the main looper while network threads work, and helpers that find
 * the shown screen and compute and send wheel touches with WheelView's own geometry.
 */
package uz.ecma.ussdc005

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import kotlin.math.cos
import kotlin.math.sin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uz.ecma.ussdc005.ui.main.MainActivity
import uz.ecma.ussdc005.ui.main.home.HomeScreen
import uz.ecma.ussdc005.util.wheelview.WheelView

/** Five operators, ids 1..5, whose descriptions are "uz <id>" and "ru <id>". */
val FIVE_OPERATORS = (1..5).joinToString(",", "[", "]") {
    """{"id":$it,"image":"op$it.png","descriptionUz":"uz $it","descriptionRu":"ru $it"}"""
}

/** A 4x2 PNG. */
val PNG: ByteArray = ByteArrayOutputStream().also {
    ImageIO.write(BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", it)
}.toByteArray()

/**
 * The operator server for one test, on 127.0.0.1:80, where the hosts file in stubs/ sends
 * operator-images.example: answers GET /operators with [operators] and [status], and the images
 * it holds.
 */
class OperatorServer(operators: String, images: Map<String, ByteArray> = emptyMap(), status: Int = 200) :
    Closeable {
    // A backlog of 0 lets HttpServer pick the system default; the server starts as soon as the
    // object is built, so building it inside use() is enough.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            // The leading slash is dropped, so an image is looked up by its bare file name, such
            // as op1.png.
            val body = if (path == "operators") operators.toByteArray() else images[path]
            // Missing paths get a 404 with length -1, meaning no body; an empty operators text has
            // length 0, which HttpServer sends chunked.
            exchange.sendResponseHeaders(if (body == null) 404 else if (path == "operators") status else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    override fun close() = server.stop(0)
}

/** Runs the main looper, letting the network threads work, until [done] or 10 s have passed. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // Gives up silently on timeout; the caller's own assertions then fail.
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives OkHttp's threads real time, while idle runs whatever they posted to the
        // main thread, such as LiveData values.
        Thread.sleep(20)
    }
}

/** Starts the app and waits until the home screen has loaded (the progress hides). */
fun startApp(): MainActivity {
    // setup() takes the activity through create, start, resume and visible, so the home screen
    // begins its load.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idleUntil { activity.findViewById<android.view.View>(R.id.progress).visibility == android.view.View.GONE }
    return activity
}

/** The screen the nav host shows. */
val MainActivity.shownScreen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

/**
 * Throws ClassCastException when any other screen is shown.
 */
val MainActivity.homeScreen: HomeScreen
    get() = shownScreen as HomeScreen

/** Where the wheel's item [position] is when the wheel stands at position 0, [step] degrees apart. */
fun WheelView.itemPoint(position: Double, step: Double): Pair<Float, Float> {
    val angle = Math.toRadians(90 - position * step)
    // Uses the same formula as WheelView.itemX and itemY with a turn of 0, so the view must
    // already be laid out; fractional positions fall between items.
    return Pair(width / 2f + wheelRadius * cos(angle).toFloat(), wheelOffsetY + wheelRadius * sin(angle).toFloat())
}

/** Touches the wheel at each point in turn and lets go at the last. */
fun WheelView.touch(vararg points: Pair<Float, Float>) {
    val time = SystemClock.uptimeMillis()
    points.forEachIndexed { i, (x, y) ->
        val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }
    val (x, y) = points.last()
    // With a single point no move is sent, so the wheel sees a tap.
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}
