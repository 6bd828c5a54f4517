/*
 * Checks both ways a session ends. A menu logout clears the user and role and opens login on a
 * cleared task. An idle timer logs out after ten minutes without interaction, but not while the
 * assembler is in the queue. The timer is driven by advancing the main looper clock, and
 * onUserInteraction restarts the count.
 */
package br.com.galtedor.ui.base

import android.content.Intent
import android.os.Looper
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.login.LoginActivity
import br.com.galtedor.utils.ApplicationSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LogoutTest : AppTest() {

    @Test
    fun logoutFromTheMenuClearsTheSessionAndOpensLogin() {
        val home = next(typeLogin("bruno", "bruno123"))
        shadowOf(home).clickMenuItem(R.id.menu_action_logout)

        val login = next(home)
        assertTrue(login is LoginActivity)
        // The login intent carries FLAG_ACTIVITY_CLEAR_TASK and home is finishing, so the
        // logged-out home is not left behind it.
        assertTrue(login.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(home.isFinishing)
        assertNull(ApplicationSingleton.user)
        assertNull(ApplicationSingleton.roleId)
    }

    @Test
    fun tenIdleMinutesLogOutOnlyWhenNoWorkIsInProgress() {
        val home = next(typeLogin("login@easy", "pass@1234"))
        // With assemblerInQueue true, ten idle minutes pass with the user kept and no activity
        // started.
        ApplicationSingleton.assemblerInQueue = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertNotNull(ApplicationSingleton.user)
        assertTrue(shadowOf(home).nextStartedActivity == null)

        ApplicationSingleton.assemblerInQueue = false
        // After the flag is cleared, the interaction restarts the count: nine minutes later the
        // user remains, and the tenth minute logs out and opens login.
        home.onUserInteraction()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9))
        assertNotNull(ApplicationSingleton.user)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertNull(ApplicationSingleton.user)
        assertTrue(next(home) is LoginActivity)
    }
}
