package br.com.galtedor.api

import java.net.SocketTimeoutException

import okhttp3.Interceptor
import okhttp3.Response

class TimeoutInterceptor : Interceptor {

    /**
     * Every request is sent once, and a timeout is reported as a SocketTimeoutException.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: SocketTimeoutException) {
            throw SocketTimeoutException()
        }
    }

    // Issues a probe request and reports whether it timed out.
    private fun isConnectionTimedOut(chain: Interceptor.Chain): Boolean {
        return try {
            chain.proceed(chain.request()).close()
            false
        } catch (e: SocketTimeoutException) {
            true
        }
    }

}
