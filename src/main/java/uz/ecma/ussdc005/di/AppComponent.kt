/*
 * Sets up the app's Dagger graph. The component is built from App, ScreenModule lets Dagger inject
 * HomeScreen, and AppModule provides the operator colours, the device language and one shared
 * OperatorApi.
 */
package uz.ecma.ussdc005.di

import androidx.core.content.ContextCompat
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import uz.ecma.domain.models.enams.Language
import uz.ecma.ussdc005.App
import uz.ecma.ussdc005.R
import uz.ecma.ussdc005.network.OperatorApi
import uz.ecma.ussdc005.ui.main.home.HomeScreen

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, ScreenModule::class])
interface AppComponent : AndroidInjector<App> {

    /**
     * The factory's create(app) binds the App instance, which listColor and language then receive
     * as their parameter.
     */
    @Component.Factory
    interface Factory : AndroidInjector.Factory<App>
}

@Module
abstract class ScreenModule {

    @ContributesAndroidInjector
    abstract fun homeScreen(): HomeScreen
}

@Module
class AppModule {

    /**
     * One colour per operator, in operator-id order: HomeScreen reads it at index id - 1.
     */
    @Provides
    fun listColor(app: App): List<Int> =
        listOf(R.color.ums, R.color.uzmobile, R.color.ucell, R.color.beeline, R.color.perfectum)
            .map { ContextCompat.getColor(app, it) }

    /**
     * Has no scope, so the locale is read again at each injection; every language other than
     * Russian falls back to Uzbek.
     */
    @Provides
    fun language(app: App): Language =
        if (app.resources.configuration.locale.language == "ru") Language.RU else Language.UZ

    /**
     * Singleton, so every HomeViewModel shares one Retrofit client, which turns the JSON into
     * Operator objects with Gson.
     */
    @Provides
    @Singleton
    fun operatorApi(): OperatorApi = Retrofit.Builder()
        .baseUrl("http://operator-images.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(OperatorApi::class.java)
}
