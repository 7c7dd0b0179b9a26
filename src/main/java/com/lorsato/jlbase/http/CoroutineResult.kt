/*
 * Outcome of a request, holding either the parsed body or the failure.
 */
package com.lorsato.jlbase.http

sealed class CoroutineResult<out T> {
    data class Success<out T>(val data: T) : CoroutineResult<T>()
    data class Error(val exception: Throwable) : CoroutineResult<Nothing>()
}
