package com.lorsato.eureka.domainwhitelist

import android.content.Context
import android.net.Uri
import com.lorsato.eureka.domainwhitelist.http.DomainWhitelistApi
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The list of trusted web domains. Pages on these hosts (or their subdomains) may call the
 * privileged JS bridge methods.
 */
object DomainWhitelistManager {

    /**
     * host: the base URL of the API server that serves /dacq/security/domain, for example
     * "https://app.mallapi.example".
     */
    class Config(val host: String)

    /**
     * Written on an io thread by the subscription and read from any thread in inWhitelist.
     * Volatile makes a newly assigned list visible there. The list is always replaced whole and
     * never changed in place.
     */
    @Volatile
    private var domains: List<String> = emptyList()

    /**
     * Starts from the stored list (or the bundled domain.json), then asks the server for the current
     * list in the background and stores it. If the request fails, the list already loaded stays.
     */
    fun initialize(context: Context, config: Config) {
        /**
         * The application context is held, because the callback runs after the request and may
         * outlive the caller's context.
         */
        val appContext = context.applicationContext
        domains = Util.loadSecurityDomain(appContext)
        /**
         * Retrofit's baseUrl throws IllegalArgumentException if host is not an http(s) URL, or if
         * it has a path that does not end in '/'.
         */
        Retrofit.Builder()
            .baseUrl(config.host)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(DomainWhitelistApi::class.java)
            .securityDomain()
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                val list = response.entry?.domains
                // A failed status or an empty list is ignored, so a response can never wipe the
                // current list.
                if (response.status && !list.isNullOrEmpty()) {
                    Util.saveSecurityDomain(appContext, list)
                    domains = list
                }
            }, {
                // Keep the list loaded above.
            })
    }

    /**
     * True when the url's host is a listed domain or a subdomain of one.
     */
    @JvmStatic
    fun inWhitelist(url: String): Boolean {
        // A url with no host, such as a relative path, is never whitelisted.
        val host = Uri.parse(url).host ?: return false
        // The dot in ".$it" keeps subdomain matches on a label boundary. With the domain a.com,
        // the host m.a.com matches and xa.com does not.
        return domains.any { host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true) }
    }
}
