/*
 * Background service that keeps an order subscription open on the shared websocket while it runs,
 * and hands each channel message to getOrders after a one-second delay. Starting it sets the
 * process-wide running flag and subscribes; destroying it clears the flag and unsubscribes.
 */
package br.com.galtedor.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.websocket.MyWebSocket
import br.com.galtedor.websocket.WebSocketContract
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.WebSocket

class EasyService : Service(), WebSocketContract.View {

    private val LIMIT_REFRESH = 20

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        running = true
        MyWebSocket.subscribeOrder(this)
        // START_STICKY asks the system to recreate the service after killing it, which renews the
        // subscription.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        MyWebSocket.unsubscribeOrder()
    }

    override fun onResponseChannel(webSocket: WebSocket, text: String) {
        val executorOrder = Executors.newSingleThreadScheduledExecutor()
        // Calling shutdown() right after scheduling still lets the pending delayed task run, so
        // the thread ends once getOrders finishes.
        executorOrder.schedule({
            getOrders(text)
        }, 1, TimeUnit.SECONDS)
        executorOrder.shutdown()
    }

    override fun confirmSubscription() {
        // A confirmed subscription makes the order presenter reload its orders.
        ApplicationSingleton.presenterOrder?.getOrdersReconnect()
    }

    companion object {
        private var running = false
        val isRunning: Boolean
            get() {
                return running
            }
    }
}
