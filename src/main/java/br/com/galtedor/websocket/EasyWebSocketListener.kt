/*
 * Keeps one process-wide websocket to the server's /cable endpoint and sends subscribe and
 * unsubscribe commands as JSON whose identifier is itself an escaped JSON string. State lives in
 * the companion: the socket is stored once onOpen runs, incoming text goes to the single
 * registered view, and the last subscription is remembered. After a close while online, the
 * listener reconnects one second later and replays that subscription.
 */
package br.com.galtedor.websocket

import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.ApplicationSingleton.baseUrl
import br.com.galtedor.utils.ApplicationSingleton.user
import br.com.galtedor.utils.ConnectionReceiver
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class EasyWebSocketListener : WebSocketListener() {

    companion object {
        var view: WebSocketContract.View? = null
        var myWebSocket: WebSocket? = null
        var isReconnect: Boolean = false
        var isLogoff: Boolean = false
        var isConnected: Boolean = false
        val NORMAL_CLOSURE_STATUS = 1000
        var lastChannel: String? = null
        var lastParamsJson: String? = null

        /**
         * Records the channel, params and view even when no socket is open, so that onOpen after a
         * reconnect can replay them. The command itself is sent only if a socket exists.
         */
        fun subscribeChannel(channel: String, paramsJson: String?, viewContract: WebSocketContract.View) {
            view = viewContract
            lastChannel = channel
            lastParamsJson = paramsJson

            myWebSocket?.let {
                // paramsJson must already be escaped key/value pairs, because it is spliced inside
                // the quoted identifier string.
                val commandJson = if (paramsJson == null) "{\"command\":\"subscribe\", \"identifier\":\"{\\\"channel\\\":\\\"${channel}\\\"}\"}"
                else "{\"command\":\"subscribe\", \"identifier\":\"{\\\"channel\\\":\\\"${channel}\\\", ${paramsJson}}\"}"
                it.send(commandJson)
            }
        }

        fun subscribeChannel() {
            // Replays the last subscription only if one was recorded, a view is set and a user is
            // logged in.
            if (lastChannel != null && view != null && user != null) subscribeChannel(lastChannel!!, lastParamsJson, view!!)
        }

        fun unsubscribeChannel(channel: String) {
            StringBuilder().append("Unsubscribe Channel $channel")
            myWebSocket?.let {
                val commandJson = "{\"command\":\"unsubscribe\", \"identifier\":\"{\\\"channel\\\":\\\"${channel}\\\"}\"}"
                it.send(commandJson)
            }
        }

        fun connectWebSocket() {
            if (baseUrl.isNotEmpty() && !ApplicationSingleton.isRunningTest) {
                val baseUrlWebSocket = baseUrl.replace("http", "ws")
                val client = OkHttpClient()
                val request = Request.Builder()
                    .url("$baseUrlWebSocket/cable")
                    .apply {
                        if (user != null) {
                            header("Authorization", user!!.auth_token.get(0))
                        }
                    }
                    .build()
                val listener = EasyWebSocketListener()
                client.newWebSocket(request, listener)
                client.dispatcher().executorService().shutdown()
            }
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        myWebSocket = webSocket
        isConnected = true
        if (isReconnect) {
            subscribeChannel()
            isReconnect = false
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        view?.let {
            // Any text containing "ping" is dropped. Otherwise a frame containing both keywords
            // triggers both callbacks.
            if (!text.contains("ping")) {
                if (text.contains("message") || text.contains("status")) it.onResponseChannel(webSocket, text)
                if (text.contains("confirm_subscription")) it.confirmSubscription()
            }
        }
    }

    override fun onMessage(socket: WebSocket?, bytes: ByteString) {
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(NORMAL_CLOSURE_STATUS, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        // Reconnects only when ConnectionReceiver reports online.
        isConnected = false
        val connectionReceiver = ConnectionReceiver()
        when {
             connectionReceiver.online -> reconnect()
        }
        super.onClosed(webSocket, code, reason)
    }


    fun reconnect() {
        // A logoff suppresses exactly one reconnect and is then cleared. Otherwise isReconnect is
        // set so that onOpen resubscribes, and connectWebSocket runs after one second on a new
        // single-thread executor that shuts down after that task.
        if (isLogoff == false) {
            if (isReconnect == false) isReconnect = true

            val executor = Executors.newSingleThreadScheduledExecutor()
            executor.schedule(Runnable {
                connectWebSocket()
            }, 1, TimeUnit.SECONDS)
            executor.shutdown()
        }
        isLogoff = false
    }


}
