/*
 * ViewModelProvider factory whose create takes a HomeViewModel from the injected Provider, so
 * Dagger builds it with its OperatorApi, and casts it to the requested type.
 */
package uz.ecma.ussdc005.viewmodles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import uz.ecma.ussdc005.ui.main.home.HomeViewModel

class ViewModelProvideFactory @Inject constructor(
    private val homeViewModel: Provider<HomeViewModel>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = homeViewModel.get() as T
}
