/*
 * Builds the ApiService by handing the supplied Retrofit instance to the module's provider, then
 * rejects a null result with Dagger's provides check before returning it.
 */
package br.com.galtedor.di.modules;

import br.com.galtedor.api.ApiService;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class ApiModule_ProvideNetworkServiceFactory {
    public static ApiService provideNetworkService(ApiModule apiModule, Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(apiModule.provideNetworkService(retrofit));
    }
}
