package br.com.galtedor.ui.setupServer

import android.content.Intent
import android.widget.Button
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.login.LoginActivity
import br.com.galtedor.ui.splash.SplashActivity
import br.com.galtedor.utils.AppSharedPreferences
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_setup_server_adapted.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

class SetupServerActivityTest : AppTest() {

    private fun stored() = AppSharedPreferences().readBaseUrl(RuntimeEnvironment.getApplication())

    private fun openSetup() = next(typeLogin("admin", "easy@1234")) as SetupServerActivity

    @Test
    fun adminLoginOpensSetupAndAManualUrlIsSavedThenTheAppRestartsAtSplash() {
        val setup = openSetup()
        setup.edt_url_server_selected.setText("http://10.0.0.5:3000")
        setup.btn_save_server.performClick()

        assertEquals("Servidor alterado: http://10.0.0.5:3000", lastToast())
        assertEquals("http://10.0.0.5:3000", stored())
        val splash = next(setup)
        assertTrue(splash is SplashActivity)
        // The splash intent must carry FLAG_ACTIVITY_CLEAR_TASK so the setup and login screens are
        // not kept behind it.
        assertTrue(splash.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("http://10.0.0.5:3000", ApplicationSingleton.baseUrl)
    }

    @Test
    fun anInvalidUrlIsRefusedAndResetStoresTheDefault() {
        val setup = openSetup()
        val before = stored()
        // A value with no scheme must be refused and leave the stored URL as it was.
        setup.edt_url_server_selected.setText("servidor sem esquema")
        setup.btn_save_server.performClick()
        assertEquals("Url do servidor não é válida.", lastToast())
        assertEquals(before, stored())

        setup.btn_reset_server.performClick()
        assertEquals("https://galtedor.app", stored())
        assertTrue(next(setup) is SplashActivity)
    }

    @Test
    fun withNoServerStoredTheFirstRunDialogLeadsToSetup() {
        // An empty base URL is saved before the login screen starts, which is the state the test
        // treats as no server stored.
        AppSharedPreferences().saveBaseUrl("", RuntimeEnvironment.getApplication())
        val login = start(LoginActivity::class.java)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<Button>(R.id.submit).performClick()
        assertTrue(next(login) is SetupServerActivity)
    }
}
