/*
 * Checks how the app reacts to connectivity broadcasts on the login screen once the socket is
 * connected. It finds the one registered ConnectionReceiver and calls it directly with the screen
 * as context. The shadow ConnectivityManager is switched between no network and a connected Wi-Fi
 * network. Main looper time is advanced so that the toast and the delayed banner changes take
 * effect.
 */
package br.com.galtedor.ui.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.login.LoginActivity
import br.com.galtedor.utils.ConnectionReceiver
import br.com.galtedor.websocket.EasyWebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

class ConnectivityTest : AppTest() {

    @Test
    fun goingOfflineAndOnlineShowsTheToastsAndTheOfflineBanner() {
        val screen = start(LoginActivity::class.java)
        waitFor("the socket") { EasyWebSocketListener.isConnected }
        val manager = shadowOf(screen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val banner = screen.findViewById<TextView>(R.id.textOffline)
        // on a device the receiver gets the activity that registered it as its context (Robolectric
        // hands it the activity's base context), so the broadcast is delivered as the device would
        val receiver = shadowOf(RuntimeEnvironment.getApplication())
            .getReceiversForIntent(Intent(ConnectivityManager.CONNECTIVITY_ACTION)).filterIsInstance<ConnectionReceiver>().single()

        // With no active network, the broadcast plus two seconds of looper time must show the
        // offline toast and a visible banner with the same text.
        manager.setActiveNetworkInfo(null)
        receiver.onReceive(screen, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("Você está sem conexão", lastToast())
        assertEquals("Você está sem conexão", banner.text.toString())
        assertEquals(View.VISIBLE, banner.visibility)

        // A connected Wi-Fi NetworkInfo makes the next broadcast the reconnection case.
        manager.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        receiver.onReceive(screen, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Conexão restabelecida", lastToast())
        // Right after reconnecting, the banner switches to the reconnecting text but stays up; it
        // is gone only after two more seconds.
        assertEquals("Sem conexão. Tentando reconectar…", banner.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, banner.visibility)
    }
}
