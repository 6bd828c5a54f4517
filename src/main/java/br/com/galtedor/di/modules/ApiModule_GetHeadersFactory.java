/*
 * Returns the header map from the given ApiModule, passing it through Dagger's check, which throws
 * if the module returned null.
 */
package br.com.galtedor.di.modules;

import dagger.internal.Preconditions;

import java.util.HashMap;

public final class ApiModule_GetHeadersFactory {
    public static HashMap<String, String> getHeaders(ApiModule apiModule) {
        return Preconditions.checkNotNullFromProvides(apiModule.getHeaders());
    }
}
