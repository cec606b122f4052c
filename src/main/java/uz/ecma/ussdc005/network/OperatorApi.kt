/*
 * Retrofit call that fetches the operator list as JSON from the operators path.
 */
package uz.ecma.ussdc005.network

import retrofit2.Call
import retrofit2.http.GET
import uz.ecma.domain.models.Operator

interface OperatorApi {

    @GET("operators")
    fun getOperators(): Call<ArrayList<Operator>>
}
