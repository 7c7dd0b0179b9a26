/*
 * Runs the Retrofit service built by an AbstractRetrofitHelper subclass against a local
 * HttpServer, which answers each request with the status given in its code query. The suspend
 * method must return CoroutineResult values rather than throw: Success for a JSON body, and Error
 * carrying the exception for HTTP failures, a body that is not JSON and a stopped server. The
 * Call-returning method is checked for both execute and enqueue, including a clone of an enqueued
 * call.
 */
package com.lorsato.jlbase.http

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.stream.MalformedJsonException
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import java.net.ConnectException
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class CoroutineResultCallTest {
    data class Item(val name: String)

    interface Api {
        @GET("item") suspend fun item(@Query("code") code: Int): CoroutineResult<Item>
        @GET("item") fun itemCall(@Query("code") code: Int): Call<CoroutineResult<Item>>
    }

    /** Answers /item?code=N with status N: 200 a JSON item, 202 text that is not JSON, 204 and 500 no body. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/item") { ex ->
            val code = ex.requestURI.query.substringAfter("code=").toInt()
            val body = mapOf(200 to """{"name":"bag"}""", 202 to "not json")[code]?.toByteArray()
            // A length of -1 tells HttpServer there is no body, so nothing is written for 204 and
            // 500.
            ex.sendResponseHeaders(code, body?.size?.toLong() ?: -1)
            // Closing the response stream ends the exchange, whether or not a body was written.
            ex.responseBody.use { out -> body?.let { out.write(it) } }
        }
        start()
    }

    private val api = object : AbstractRetrofitHelper() {
        // The port is known only once the server exists, which is why server is declared before
        // api in this class.
        override fun getBaseUrl() = "http://127.0.0.1:${server.address.port}/"
        override fun getContext(): Context = ApplicationProvider.getApplicationContext()
    }.createApiService(Api::class.java)

    @After
    fun stop() = server.stop(0)

    @Test
    fun goodAnswerIsSuccess() = runBlocking {
        assertEquals(CoroutineResult.Success(Item("bag")), api.item(200))
    }

    @Test
    fun httpErrorsAndFailuresAreErrorValues() = runBlocking {
        // The cast fails the test if the call returned Success instead of Error.
        suspend fun error(code: Int) = (api.item(code) as CoroutineResult.Error).exception
        for (code in listOf(500, 204)) {
            val e = error(code)
            // The message must contain code=N, e.g. code=500, so each status is checked on its
            // own.
            assertTrue("$e", e is ResponseFailedException && e.message!!.contains("code=$code"))
        }
        assertTrue("${error(202)}", error(202) is MalformedJsonException) // not JSON
        // Executing the Call synchronously throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) { api.itemCall(200).execute() }
        // Once the server is stopped, the same request cannot connect and comes back as an Error
        // holding ConnectException.
        server.stop(0)
        assertTrue("${error(200)}", error(200) is ConnectException)
    }

    @Test
    fun aCloneOfAnEnqueuedCallRunsAgain() {
        val answers = LinkedBlockingQueue<CoroutineResult<Item>>()
        val callback = object : Callback<CoroutineResult<Item>> {
            override fun onResponse(call: Call<CoroutineResult<Item>>, response: Response<CoroutineResult<Item>>) =
                answers.put(response.body()!!)
            override fun onFailure(call: Call<CoroutineResult<Item>>, t: Throwable) = Unit
        }
        val call = api.itemCall(200)
        call.enqueue(callback)
        call.clone().enqueue(callback) // the retry
        // Two Success answers, each awaited for up to 5 s, show that the clone ran as well as the
        // original.
        repeat(2) { assertEquals(CoroutineResult.Success(Item("bag")), answers.poll(5, TimeUnit.SECONDS)) }
    }
}
