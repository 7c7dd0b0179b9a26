/*
 * Retrofit endpoint that fetches the security domain list as an Rx stream.
 */
package com.lorsato.eureka.domainwhitelist.http

import io.reactivex.Observable
import retrofit2.http.GET

interface DomainWhitelistApi {
    @GET("/dacq/security/domain")
    fun securityDomain(): Observable<HttpResponse<PresetDomain>>
}
