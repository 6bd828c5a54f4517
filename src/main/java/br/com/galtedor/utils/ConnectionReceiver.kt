package br.com.galtedor.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast

import br.com.galtedor.R
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.websocket.EasyWebSocketListener

/**
 * Tracks connectivity changes; it must be registered from a BaseActivity, because onReceive casts
 * the context to one.
 */
class ConnectionReceiver : BroadcastReceiver() {

    private val TAG = ConnectionReceiver::class.java.simpleName
    // variável online - manterá o status da conexão atual.
    // É definida como verdadeira inicialmente porque quando o aplicativo é inicializado,
    // não recebemos uma alteração de estado imediata do receptor de broadcast.
    // Depois disso, ele será alternado sempre que houver qualquer alteração
    // -- conexão de rede.
    var online = true
        private set

    override fun onReceive(context: Context, intent: Intent?) {

        var onlineTemp = false
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Tentando obter o status da rede pelo gerenciador de conectividade
        val nwInfo = cm.activeNetworkInfo

        // se nenhuma rede disponível; define a variável online como false
        if (nwInfo != null && nwInfo.state == NetworkInfo.State.CONNECTED) {
            // Reconnecting happens only on an offline-to-online transition, not on every connected
            // broadcast.
            if (!online) {
                EasyWebSocketListener.isReconnect = true
                EasyWebSocketListener.connectWebSocket()
                Toast.makeText(context, context.resources.getString(R.string.is_online), Toast.LENGTH_SHORT).show()
            }
            (context as BaseActivity).showImageWifi(true)
            // The new state is committed only at the end, so both branches compare against the
            // previous one.
            onlineTemp = true

        } else {
            // The offline toast appears only on the first broadcast after losing the connection.
            if (online) {
                Toast.makeText(context, context.resources.getString(R.string.is_offline), Toast.LENGTH_SHORT).show()
            }
            (context as BaseActivity).showImageWifi(false)
        }
        // A null network info or any state other than CONNECTED leaves this false.
        online = onlineTemp
    }
}
