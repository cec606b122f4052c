/*
 * Hosts the navigation graph and lets other code hide the loading indicator and recolour the
 * status bar, bottom bar and home button.
 */
package uz.ecma.ussdc005.ui.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.findNavController
import uz.ecma.domain.models.Operator
import uz.ecma.ussdc005.R

/**
 * Holds the screens, the progress shown until the home screen has loaded, and the bottom bar with
 * the home button that the chosen operator themes.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.home_button).setOnClickListener {
            // Pops every screen above the home destination and keeps home itself; if home is not
            // on the back stack, nothing is popped.
            findNavController(R.id.nav_host_fragment).popBackStack(R.id.navigation_home, false)
        }
    }

    fun hideProgress() {
        // Uses GONE rather than INVISIBLE, so the indicator frees its space; the tests take this
        // as the sign that loading has finished.
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    fun changeUI(color: Int, operator: Operator, bottomBackground: Int, homeButton: Int) {
        window.statusBarColor = color
        findViewById<View>(R.id.bottom_bar).setBackgroundResource(bottomBackground)
        findViewById<AppCompatImageView>(R.id.home_button).setImageResource(homeButton)
    }
}
