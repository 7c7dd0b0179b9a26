/*
 * Retrofit suspend declarations for the two phone-login calls; both post a map as the request body
 * and wrap the reply in HttpResponse, and only the code request carries a gateway header.
 */
package com.jg.bag.api

import com.jg.bag.bean.LoginInfoEntryBean
import com.jg.base.http.HttpResponse
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface LoginApi {

    // 发送验证码
    @Headers("gateway:jlGateway")
    @POST("/member/soul/sendAuthCode")
    suspend fun getVerifyCode(
        @Body params: HashMap<String, Any?>?
    ): HttpResponse<Any>

    // 手机号登录
    @POST("/member/auth/mobile/login")
    suspend fun phoneLogin(
        @Body params: HashMap<String, Any?>
    ): HttpResponse<LoginInfoEntryBean>
}
