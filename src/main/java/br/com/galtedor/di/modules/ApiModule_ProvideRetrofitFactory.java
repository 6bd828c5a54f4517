/*
 * Builds the Retrofit instance by giving the Gson and OkHttpClient to the module's provider, then
 * applies Dagger's non-null check to the result.
 */
package br.com.galtedor.di.modules;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory {
    public static Retrofit provideRetrofit(ApiModule apiModule, Gson gson, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNullFromProvides(apiModule.provideRetrofit(gson, okHttpClient));
    }
}
