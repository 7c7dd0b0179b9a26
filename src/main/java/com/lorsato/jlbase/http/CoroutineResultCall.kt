/*
 * Wraps a Retrofit call so the caller's callback always receives a CoroutineResult instead of an
 * error callback. Only asynchronous enqueue is supported, and execute throws. Cancellation,
 * request and timeout are passed straight to the backing call. successBodyType is used only to
 * build an identical wrapper in clone.
 */
package com.lorsato.jlbase.http

import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoroutineResultCall<R>(
    private val backingCall: Call<R>,
    private val successBodyType: Type
) : Call<CoroutineResult<R>> {

    /**
     * Wraps a clone of the backing call, so the clone can be enqueued again.
     */
    override fun clone(): Call<CoroutineResult<R>> {
        return CoroutineResultCall(backingCall.clone(), successBodyType)
    }

    override fun execute(): Response<CoroutineResult<R>> {
        throw UnsupportedOperationException("CoroutineResultCall Do not support synchronous call")
    }

    override fun enqueue(callback: Callback<CoroutineResult<R>>) {
        // Every outcome, including failures, is delivered as a successful response wrapping a CoroutineResult.
        backingCall.enqueue(object : Callback<R> {
            override fun onResponse(call: Call<R>, response: Response<R>) {
                val body = response.body()
                // A successful status with a null body, such as an empty 204 reply, is reported as
                // an Error.
                if (response.isSuccessful && body != null) {
                    callback.onResponse(
                        this@CoroutineResultCall,
                        Response.success(CoroutineResult.Success(body))
                    )
                } else {
                    callback.onResponse(
                        this@CoroutineResultCall,
                        Response.success(CoroutineResult.Error(ResponseFailedException(response.toString())))
                    )
                }
            }

            override fun onFailure(call: Call<R>, t: Throwable) {
                // Network failures and cancellation reach the caller as an Error that holds the
                // original throwable.
                callback.onResponse(
                    this@CoroutineResultCall,
                    Response.success(CoroutineResult.Error(t))
                )
            }

        })
    }

    /**
     * The state queries lock on this wrapper and then read the backing call.
     */
    override fun isExecuted(): Boolean = synchronized(this) {
        backingCall.isExecuted
    }

    override fun cancel() = synchronized(this) {
        backingCall.cancel()
    }

    override fun isCanceled(): Boolean = synchronized(this) {
        backingCall.isCanceled
    }

    override fun request(): Request = backingCall.request()

    override fun timeout(): Timeout = backingCall.timeout()
}
