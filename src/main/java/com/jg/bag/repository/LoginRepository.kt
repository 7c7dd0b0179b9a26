/*
 * Builds the fixed request bodies for the login calls and forwards them to LoginApi, returning
 * each response unchanged.
 */
package com.jg.bag.repository

import com.jg.bag.api.LoginApi
import com.jg.bag.bean.LoginInfoEntryBean
import com.jg.base.http.HttpResponse

class LoginRepository(private val api: LoginApi) {

    /**
     * 发送验证码
     */
    suspend fun getVerifyCode(mobile: String?): HttpResponse<Any> {
        // mobile goes into the map as given, even when null, alongside the fixed scene code, empty
        // token and check flag.
        val params = hashMapOf<String, Any?>(
            "mobile" to mobile,
            "bizSceneCode" to 340,
            "codeToken" to "",
            "checkFlag" to 1
        )
        return api.getVerifyCode(params)
    }

    /**
     * 手机号登录
     */
    suspend fun phoneLogin(mobile: String?, mobileCode: String?): HttpResponse<LoginInfoEntryBean> {
        val params = hashMapOf<String, Any?>(
            "appId" to "YOUR_APP_ID",
            "bizRole" to 71,
            "mobile" to mobile,
            "mobileCode" to mobileCode
        )
        return api.phoneLogin(params)
    }
}
