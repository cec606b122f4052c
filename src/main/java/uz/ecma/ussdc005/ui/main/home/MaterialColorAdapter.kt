/*
 * Backs WheelView with a fixed list of drawables; count is the list size, and WheelView asks only
 * for positions below it.
 */
package uz.ecma.ussdc005.ui.main.home

import android.graphics.drawable.Drawable
import uz.ecma.ussdc005.util.wheelview.WheelView

/**
 * The wheel's items: one drawable per operator, in operator order.
 */
class MaterialColorAdapter(private val images: List<Drawable>) : WheelView.WheelAdapter {

    override val count: Int
        get() = images.size

    override fun getDrawable(position: Int): Drawable = images[position]
}
