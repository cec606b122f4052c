/*
 * Shows the label of the navigation destination it was opened for, centred in a text view that is
 * built in code rather than inflated.
 */
package uz.ecma.ussdc005.ui.main

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Stands for each category destination of the nav graph, whose content is not in this app yet:
 * shows the destination's label.
 */
class CategoryScreen : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = AppCompatTextView(requireContext()).apply {
        gravity = Gravity.CENTER
        // Read when the view is created, and by then the controller already points at this
        // destination; a null label leaves the text empty.
        text = findNavController().currentDestination?.label
    }
}
