/*
 * Stores the chosen server URL in shared preferences and then tells the view which URL now
 * applies. resetServer stores the production address, and saveServer stores the given URL. Both
 * call onServerModificated right after saving, which restarts the app from the splash screen.
 */
package br.com.galtedor.ui.setupServer

import android.content.Context

import br.com.galtedor.utils.AppSharedPreferences

class SetupServerPresenter(private val context: Context,
                           private val view: SetupServerContract.View,
                           private val preferences: AppSharedPreferences) :
        SetupServerContract.Presenter {

    override fun resetServer() {
        preferences.saveBaseUrl("https://galtedor.app", context)
        view.onServerModificated("https://galtedor.app")
    }

    override fun saveServer(urlServer: String, barcode: Boolean, blindConference: Boolean, attempts: String) {
        preferences.saveBaseUrl(urlServer, context)
        view.onServerModificated(urlServer)
    }

}
