/*
 * Builds the networking stack behind `ApiService`. It provides a plain Gson, a logging interceptor
 * switched off, an OkHttp client that copies a header map onto every request, and a Retrofit whose
 * TLS trust comes from the bundled raw certificate and whose base URL is
 * `ApplicationSingleton.baseUrl`. The calls feed one another in order: `getHeaders` goes into
 * `provideOkHttpClientDefault`, whose client goes into `provideRetrofit`, whose result goes into
 * `provideNetworkService`. `provideRetrofit` also starts the websocket when it is not connected,
 * and it needs `ApplicationSingleton.appContext` to be set.
 */
package br.com.galtedor.di.modules

import br.com.galtedor.R
import br.com.galtedor.api.ApiService
import br.com.galtedor.api.TimeoutInterceptor
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.websocket.EasyWebSocketListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.BufferedInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiModule {
    /**
     * Holds the last proxy built by `provideNetworkService`. It is `lateinit`, so any read before
     * that call throws.
     */
    private lateinit var instance: ApiService

    fun providesGson(): Gson {
        val builder = GsonBuilder()
        return builder.create()
    }

    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // At level `NONE` the interceptor passes requests through without logging.
        logging.level = HttpLoggingInterceptor.Level.NONE
        return logging
    }

    fun getTimeOut(): Int {
        return 60
    }

    /**
     * `headers` is captured when the client is built. Later changes to
     * `ApplicationSingleton.authorization` reach requests only if a new header map is passed to a
     * new client.
     */
    fun provideOkHttpClientDefault(
        logging: HttpLoggingInterceptor, headers: HashMap<String, String>?, cache: Int
    ): OkHttpClient {
        val httpClient = OkHttpClient.Builder()

        httpClient.addInterceptor(logging)

        httpClient.addInterceptor(Interceptor { chain ->
            val original = chain.request()

            val requestBuilder = original.newBuilder()
            // A null or empty map leaves the request unchanged. `addHeader` appends rather than
            // replaces, so a key already on the request ends up with two values.
            if (headers != null) {
                if (headers.size > 0) {
                    for ((key, value) in headers) {
                        requestBuilder.addHeader(key, value)
                    }
                }
            }
            val request = requestBuilder.build()
            chain.proceed(request)
        })

        httpClient.connectTimeout(30L, TimeUnit.SECONDS)
        httpClient.readTimeout(30L, TimeUnit.SECONDS)
        httpClient.writeTimeout(30L, TimeUnit.SECONDS)

        return httpClient.build()
    }

    fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        // `newBuilder` starts from the given client's interceptors and timeouts, so the header and
        // logging interceptors carry over to the client Retrofit uses.
        var httpClient = okHttpClient.newBuilder()
        val timeOutInterceptor = TimeoutInterceptor()
        // This is a side effect of building Retrofit: every call while disconnected starts a
        // websocket connection attempt.
        if (!EasyWebSocketListener.isConnected) {
            EasyWebSocketListener.connectWebSocket()
        }

        // Loads the bundled certificate into a trust store
        try {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null stream and password creates an empty store, so only the bundled
            // certificate ends up trusted.
            keyStore.load(null, null)
            val inputStream = ApplicationSingleton.appContext!!.resources.openRawResource(
                R.raw.certificate
            )
            val bis = BufferedInputStream(inputStream)
            val certificateFactory = CertificateFactory.getInstance("X.509")
            // Reads certificates until the buffered stream reports no bytes left, storing each one
            // under the same alias.
            while (bis.available() > 0) {
                keyStore.setCertificateEntry(
                    "warehouse-api.example", certificateFactory.generateCertificate(bis)
                )
            }
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            trustManagerFactory.init(keyStore)
            val trustManagers = trustManagerFactory.trustManagers
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, null)
            // Trust managers built from this store replace the system defaults, so servers whose
            // chain does not lead to the bundled certificate fail the TLS handshake.
            httpClient.sslSocketFactory(sslContext.socketFactory, trustManagers[0] as X509TrustManager)

            bis.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while reading the certificate or building the trust store returns the
            // placeholder-URL Retrofit from here, and the base-URL steps below are skipped.
            return Retrofit.Builder().baseUrl("http://www.servererror.com")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        }

        val baseURL = ApplicationSingleton.baseUrl
        var retrofit: Retrofit
        // Falls back to the default converter, then to a placeholder URL, when the base URL is rejected
        try {
            // `Retrofit.Builder.baseUrl` throws `IllegalArgumentException` for an unparsable URL
            // or one whose path lacks a trailing "/". Only that exception leads to the fallbacks
            // below.
            retrofit = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient.build()).baseUrl(baseURL).build()
        } catch (e: IllegalArgumentException) {
            val baseUrl = ApplicationSingleton.baseUrl
            try {
                retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient.build()).build()
            } catch (i: IllegalArgumentException) {
                // The last resort keeps the pinned client but points at a placeholder host, so the
                // app still gets a Retrofit instance.
                retrofit =
                    Retrofit.Builder().baseUrl("http://www.servererror.com")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient.build()).build()
            }
        }

        return retrofit
    }

    fun provideNetworkService(retrofit: Retrofit): ApiService {
        instance = retrofit.create(ApiService::class.java)
        return instance
    }

    /**
     * `Accept` is always sent as `application/json`. `Authorization` is added only when the stored
     * token is non-empty, so before login requests go out without it.
     */
    fun getHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"

        if (ApplicationSingleton.authorization.isNotEmpty()) {
            headers["Authorization"] = ApplicationSingleton.authorization
        }

        return headers
    }
}
