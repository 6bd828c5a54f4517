/*
 * Checks the splash: on start it puts the stored base URL back into the singleton, and only after
 * its delay does it open login and finish itself.
 */
package br.com.galtedor.ui.splash

import android.os.Looper
import br.com.galtedor.AppTest
import br.com.galtedor.ui.login.LoginActivity
import br.com.galtedor.utils.ApplicationSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class SplashStartTest : AppTest() {

    @Test
    fun restoresTheStoredServerAndOpensLoginAfterTwoSeconds() {
        val stored = ApplicationSingleton.baseUrl
        // baseUrl is cleared first so the next assertion proves that the splash restored the
        // stored value.
        ApplicationSingleton.baseUrl = ""

        val splash = start(SplashActivity::class.java)
        assertEquals(stored, ApplicationSingleton.baseUrl)
        // After 1900 ms, just under two seconds, nothing has been started yet; next() then lets
        // the delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).nextStartedActivity)

        val login = next(splash)
        assertTrue(login is LoginActivity)
        assertTrue(splash.isFinishing)
        // with a server stored, login asks for no setup
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
