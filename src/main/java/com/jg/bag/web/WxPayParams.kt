/*
 * Payment parameters in Gson-mapped form, with every field nullable and defaulting to null, plus
 * optional nested LianLian and indirect prepay blocks.
 */
package com.jg.bag.web

import com.google.gson.annotations.SerializedName

data class WxPayParams(
    val appid: String? = null,
    val lianLianPrepayDTO: LianLianPrepayDTO? = null,
    val indirectPrepayInfo: IndirectPrepayInfo? = null,
    val noncestr: String? = null,
    @SerializedName("package")
    val packageX: String? = null,
    val partnerid: String? = null,
    val prepayid: String? = null,
    val sign: String? = null,
    val timestamp: String? = null
)
