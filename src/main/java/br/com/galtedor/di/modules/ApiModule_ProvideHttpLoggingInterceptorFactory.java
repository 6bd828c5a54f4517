/*
 * Obtains the HTTP logging interceptor from the given ApiModule and passes it through Dagger's
 * non-null check, which throws if the module returned null instead of an interceptor.
 */
package br.com.galtedor.di.modules;

import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiModule_ProvideHttpLoggingInterceptorFactory {
    public static HttpLoggingInterceptor provideHttpLoggingInterceptor(ApiModule apiModule) {
        return Preconditions.checkNotNullFromProvides(apiModule.provideHttpLoggingInterceptor());
    }
}
