package br.com.galtedor.ui.splash

import android.os.Looper
import br.com.galtedor.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun opensLoginAfterTwoSeconds() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
