/*
 * Fetches the operator list once for each view model instance. It exposes the list, the operator
 * picked by id and any load error as LiveData for the screen to observe.
 */
package uz.ecma.ussdc005.ui.main.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uz.ecma.domain.models.Operator
import uz.ecma.ussdc005.network.OperatorApi

/**
 * Loads the operators from the operator server once, when it is created.
 */
class HomeViewModel @Inject constructor(operatorApi: OperatorApi) : ViewModel() {

    private val _operators = MutableLiveData<ArrayList<Operator>>()
    val operators: LiveData<ArrayList<Operator>>
        get() = _operators

    private val _renderView = MutableLiveData<Operator>()
    val renderView: LiveData<Operator>
        get() = _renderView

    private val _error = MutableLiveData<String>()
    val error: LiveData<String>
        get() = _error

    init {
        // postValue hands each result to the main thread, whichever thread Retrofit calls back on.
        operatorApi.getOperators().enqueue(object : Callback<ArrayList<Operator>> {
            override fun onResponse(
                call: Call<ArrayList<Operator>>,
                response: Response<ArrayList<Operator>>
            ) {
                val body = response.body()
                // A success code with no body still counts as an error and is reported with the
                // HTTP status message.
                if (response.isSuccessful && body != null)
                    _operators.postValue(body)
                else
                    _error.postValue(response.message())
            }

            override fun onFailure(call: Call<ArrayList<Operator>>, t: Throwable) {
                // A throwable without a message is reported by its toString, so error is never
                // given null.
                _error.postValue(t.message ?: t.toString())
            }
        })
    }

    /**
     * Posts the loaded operator with this id to renderView.
     */
    fun setCurrentOperator(id: Int) {
        // Searches the last list delivered to operators; before that list arrives, or for an id
        // that is not in it, null is posted.
        _renderView.postValue(_operators.value?.find { it.id == id })
    }
}
