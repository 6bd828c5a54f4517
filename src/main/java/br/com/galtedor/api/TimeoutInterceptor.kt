package br.com.galtedor.api

import java.net.SocketTimeoutException

import okhttp3.Interceptor
import okhttp3.Response

class TimeoutInterceptor : Interceptor {

    /**
     * Every request is first sent once as a probe and then sent again, so the server sees each
     * call twice, including non-idempotent POSTs.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        if (isConnectionTimedOut(chain)) {
            throw SocketTimeoutException()
        }

        return chain.proceed(chain.request())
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
