/*
 * Retrofit call adapter that wraps each call in CoroutineResultCall, reporting the given
 * responseType as the body type Retrofit should convert.
 */
package com.lorsato.jlbase.http

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class CoroutineResultAdapter<R>(private val responseType: Type) :
    CallAdapter<R, Call<CoroutineResult<R>>> {
    override fun responseType() = responseType

    override fun adapt(call: Call<R>): Call<CoroutineResult<R>> {
        return CoroutineResultCall(call, responseType)
    }
}
