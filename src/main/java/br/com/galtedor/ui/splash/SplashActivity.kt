/*
 * Sets ApplicationSingleton.baseUrl from the stored base URL, using "" when nothing is stored or
 * the value is empty, then waits 2000 ms before closing this screen and calling mStartActivity
 * with "login".
 */
package br.com.galtedor.ui.splash

import android.os.Bundle
import android.os.Handler
import br.com.galtedor.R
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.AppSharedPreferences
import br.com.galtedor.utils.ApplicationSingleton

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        val url = AppSharedPreferences().readBaseUrl(this)
        when(url == null || url.isEmpty()) {
            true ->  ApplicationSingleton.baseUrl = ""
            false -> ApplicationSingleton.baseUrl = url
        }

        // finish() runs before mStartActivity, so the splash screen is closed by the time the next
        // screen opens.
        Handler().postDelayed({
            finish()
            mStartActivity(this, "login")
        }, 2000)
    }
}
