/*
 * Base for injected fragments: DaggerFragment injects fields when the fragment attaches, so
 * subclasses' onViewCreate runs with its dependencies already set.
 */
package uz.ecma.ussdc005.ui.base

import android.os.Bundle
import android.view.View
import dagger.android.support.DaggerFragment

/**
 * A screen that inflates layoutId, has Dagger inject its fields and then calls onViewCreate.
 */
abstract class BaseScreen(layoutId: Int) : DaggerFragment(layoutId) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreate(view, savedInstanceState)
    }

    abstract fun onViewCreate(view: View, savedInstanceState: Bundle?)
}
