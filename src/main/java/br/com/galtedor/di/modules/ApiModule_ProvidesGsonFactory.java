/*
 * Returns the Gson instance from the module's provider, throwing through Dagger's check if that
 * provider yields null.
 */
package br.com.galtedor.di.modules;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

public final class ApiModule_ProvidesGsonFactory {
    public static Gson providesGson(ApiModule apiModule) {
        return Preconditions.checkNotNullFromProvides(apiModule.providesGson());
    }
}
