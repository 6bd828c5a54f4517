/*
 * Starts the app's dependency graph when the process is created: Dagger builds the application
 * component with an ApiModule, then injects this application, so applicationComponent is set
 * before later code uses it.
 */
package br.com.galtedor

import androidx.multidex.MultiDexApplication

import br.com.galtedor.di.components.ApplicationComponent
import br.com.galtedor.di.components.DaggerApplicationComponent
import br.com.galtedor.di.modules.ApiModule

class BaseApp : MultiDexApplication() {

    lateinit var applicationComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        applicationComponent = DaggerApplicationComponent.builder()
                .apiModule(ApiModule())
                .build()
        applicationComponent.inject(this)
    }
}
