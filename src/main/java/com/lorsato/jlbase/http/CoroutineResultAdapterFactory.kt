package com.lorsato.jlbase.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Serves service methods declared as `suspend fun x(): CoroutineResult<T>` (Retrofit sees their
 * return type as Call<CoroutineResult<T>>) with a CoroutineResultAdapter whose response type is T;
 * every other return type is left to the other factories.
 */
class CoroutineResultAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // A raw Call with no type argument cannot carry CoroutineResult<T>, so it is left to other
        // factories.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        // getParameterUpperBound resolves a wildcard such as `? extends X` to X.
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != CoroutineResult::class.java || callType !is ParameterizedType) {
            return null
        }
        val resultType = getParameterUpperBound(0, callType)
        // For CoroutineResult<User>, resultType is User, and the converter parses the body as that
        // type.
        return CoroutineResultAdapter<Any>(resultType)
    }
}
