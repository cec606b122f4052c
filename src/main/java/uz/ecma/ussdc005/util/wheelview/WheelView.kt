/*
 * Draws a ring of adapter drawables around a centre point and turns it by touch. The angle field
 * is the shared state: itemX and itemY place every item from it, both for drawing and for tap
 * hit-testing, and a drag changes it step by step. The selected setter is the only code that snaps
 * angle onto an item, and it also reports the pick. A listener therefore has to assign selected in
 * onWheelScrollStopped if a drag is to settle on the item it reports.
 */
package uz.ecma.ussdc005.util.wheelview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A wheel of round items whose centre lies wheelOffsetY below the view's top, so that with a
 * negative offset only its lower arc shows. The adapter's items repeat around the whole circle,
 * and the selected item sits at the bottom. Dragging turns the wheel; on release the item nearest
 * the bottom is reported to onWheelScrollStopped. Tapping an item reports it to the click
 * listener. Positions count the items around the circle, from 0 to a whole number of adapter
 * rounds.
 */
class WheelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface WheelAdapter {
        val count: Int
        fun getDrawable(position: Int): Drawable
    }

    /**
     * onWheelItemSelected receives both the wheel position and the item's index within the
     * adapter; onWheelScrollStopped receives only a wheel position, and the wheel does not move
     * for it.
     */
    interface OnWheelItemSelectListener {
        fun onWheelItemSelected(
            parent: WheelView?,
            itemDrawable: Drawable?,
            position: Int,
            adapterPosition: Int
        )

        fun onWheelScrollStopped(position: Int)
    }

    /**
     * Each setter invalidates, so the wheel redraws; wheelRadius and wheelItemRadius also change
     * itemCount, because it is recomputed on every read.
     */
    var wheelRadius = 0
        set(value) { field = value; invalidate() }
    var wheelOffsetY = 0
        set(value) { field = value; invalidate() }
    var wheelItemRadius = (30 * resources.displayMetrics.density).roundToInt()
        set(value) { field = value; invalidate() }
    var adapter: WheelAdapter? = null
        set(value) { field = value; invalidate() }
    var onWheelItemSelectedListener: OnWheelItemSelectListener? = null
    private var onWheelItemClickListener: ((WheelView, Int, Boolean) -> Unit)? = null

    /**
     * Distance in pixels the finger must move from the down point before the gesture counts as a
     * drag instead of a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    // Turn of the wheel in degrees: the item at position p is at the bottom when it is p * itemAngle.
    private var angle = 0f
    private var selectedPosition = 0
    private var downX = 0f
    private var downY = 0f
    private var touchAngle = 0f
    private var dragging = false

    // Items around the circle, about 2.5 item radii apart, as a whole number of adapter rounds.
    private val itemCount: Int
        get() {
            val count = adapter?.count ?: return 0
            if (count == 0) return 0
            // Example: a radius of 400, an item radius of 50 and five items give 2513 / 125 = 20.1
            // slots, and 20.1 / 5 = 4.02, so 4 rounds and 20 items; a ring too small for one round
            // still gets one round.
            val rounds = (2 * PI * wheelRadius / (2.5 * wheelItemRadius) / count).roundToInt()
            return count * rounds.coerceAtLeast(1)
        }

    /**
     * This is infinite when itemCount is 0, so callers check itemCount before they use it; 20
     * items give 18 degrees.
     */
    private val itemAngle: Float
        get() = 360f / itemCount

    /**
     * Turns the wheel to the item at this position and reports it with its adapter position as
     * adapterPosition.
     */
    var selected: Int
        get() = selectedPosition
        set(value) {
            val adapter = adapter ?: return
            if (itemCount == 0) return
            // floorMod wraps any value, negative ones included, into the ring: with 20 items, -1
            // becomes 19 and 22 becomes 2.
            selectedPosition = Math.floorMod(value, itemCount)
            angle = selectedPosition * itemAngle
            invalidate()
            // Wheel positions repeat the adapter every count items, so wheel position 6 with a
            // 5-item adapter shows adapter item 1.
            val adapterPosition = selectedPosition % adapter.count
            onWheelItemSelectedListener?.onWheelItemSelected(
                this, adapter.getDrawable(adapterPosition), selectedPosition, adapterPosition
            )
        }

    fun setOnWheelItemClickListener(listener: (WheelView, Int, Boolean) -> Unit) {
        onWheelItemClickListener = listener
    }

    /**
     * At a turn of 0, position 0 sits at 90 degrees, straight below the centre because screen y
     * grows downward; position 1 lies itemAngle to its right, and raising angle swings every item
     * to the left.
     */
    private fun itemRadians(position: Int) = Math.toRadians((90 + angle - position * itemAngle).toDouble())

    private fun itemX(position: Int) = width / 2f + wheelRadius * cos(itemRadians(position)).toFloat()

    private fun itemY(position: Int) = wheelOffsetY + wheelRadius * sin(itemRadians(position)).toFloat()

    override fun onDraw(canvas: Canvas) {
        val adapter = adapter ?: return
        for (position in 0 until itemCount) {
            val x = itemX(position).roundToInt()
            val y = itemY(position).roundToInt()
            val drawable = adapter.getDrawable(position % adapter.count)
            // One drawable is drawn once per round, so its bounds have to be set again before
            // every draw.
            drawable.setBounds(x - wheelItemRadius, y - wheelItemRadius, x + wheelItemRadius, y + wheelItemRadius)
            drawable.draw(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (itemCount == 0) return false
        val touch = Math.toDegrees(atan2(event.y - wheelOffsetY, event.x - width / 2f).toDouble()).toFloat()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                touchAngle = touch
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Once the finger leaves the slop circle, the gesture stays a drag until the next
                // down; touchAngle still holds the down angle, so the first step loses none of the
                // motion.
                if (hypot(event.x - downX, event.y - downY) > touchSlop) dragging = true
                if (dragging) {
                    // Adds the change in finger angle, wrapped into -180 to 180 so that crossing
                    // the atan2 seam left of the centre causes no jump: going from 179 to -179
                    // gives (-358 + 540) % 360 - 180 = 2.
                    angle += (touch - touchAngle + 540) % 360 - 180
                    touchAngle = touch
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) {
                // The nearest item comes from rounding angle / itemAngle. With 18 degrees, an
                // angle of 349.2 gives 19.4, so 19; an angle of 352.8 gives 19.6, so 20, which
                // wraps to 0.
                onWheelItemSelectedListener?.onWheelScrollStopped(
                    Math.floorMod((angle / itemAngle).roundToInt(), itemCount)
                )
            } else {
                (0 until itemCount).firstOrNull {
                    // A tap hits the first item whose drawn circle contains the lift point; a tap
                    // that falls between items reports nothing.
                    hypot(event.x - itemX(it), event.y - itemY(it)) <= wheelItemRadius
                }?.let { onWheelItemClickListener?.invoke(this, it, it == selectedPosition) }
            }
        }
        return true
    }
}
