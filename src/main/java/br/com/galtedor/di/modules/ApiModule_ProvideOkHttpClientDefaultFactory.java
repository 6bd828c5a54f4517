/*
 * Creates the default OkHttpClient by forwarding the logging interceptor, the header map and the
 * integer argument unchanged to the module's provider. Dagger's provides check then throws if the
 * module returns null, so callers never receive a null client.
 */
package br.com.galtedor.di.modules;

import dagger.internal.Preconditions;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiModule_ProvideOkHttpClientDefaultFactory {
    public static OkHttpClient provideOkHttpClientDefault(ApiModule apiModule, HttpLoggingInterceptor httpLoggingInterceptor, HashMap<String, String> hashMap, int i) {
        return Preconditions.checkNotNullFromProvides(apiModule.provideOkHttpClientDefault(httpLoggingInterceptor, hashMap, i));
    }
}
