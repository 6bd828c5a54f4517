/*
 * Saves and loads the server base URL under key base-url in the GALTEDOR_BRASAL_SHARED
 * preferences, and copies it into ApplicationSingleton.baseUrl on both save and read.
 */
package br.com.galtedor.utils

import android.content.Context

class AppSharedPreferences {

    fun saveBaseUrl(url: String, context: Context) {
        val sharedPreferences = context.getSharedPreferences("GALTEDOR_BRASAL_SHARED", 0)
        val editor = sharedPreferences.edit()
        ApplicationSingleton.baseUrl = url
        editor.putString("base-url", url)
        editor.commit()
    }

    fun readBaseUrl(context: Context): String {
        val sharedPreferences = context.getSharedPreferences("GALTEDOR_BRASAL_SHARED", 0)
        // Yields an empty string if no URL was ever saved.
        val url = sharedPreferences.getString("base-url", "")!!
        ApplicationSingleton.baseUrl = url
        return url
    }
}
