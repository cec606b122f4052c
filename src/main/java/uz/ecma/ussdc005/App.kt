/*
 * Application that builds the Dagger component from itself, so Dagger can inject HomeScreen's
 * fields.
 */
package uz.ecma.ussdc005

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import uz.ecma.ussdc005.di.DaggerAppComponent

class App : DaggerApplication() {

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)
}
