package com.jg.base.http

import com.lorsato.utils.net.NetworkUtil
import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS settings that RetrofitHelper applies outside the online environment. They use the platform's
 * trusted certificates and the default hostname check, so certificates are still verified.
 */
object SSLSocketClient {

    fun getX509TrustManager(): X509TrustManager {
        // Initialising with a null KeyStore loads the platform's default trusted certificates.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if the platform gives no X509 trust manager.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    fun getSSLSocketFactory(): SSLSocketFactory {
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers means no client certificate is sent. A null SecureRandom uses the
        // default source.
        sslContext.init(null, arrayOf(getX509TrustManager()), null)
        return sslContext.socketFactory
    }

    fun getHostnameVerifier(): HostnameVerifier = NetworkUtil.getHostnameVerifier()
}
