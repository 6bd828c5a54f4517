/*
 * Wraps the generic subscribe calls with fixed channel names and the escaped params each channel
 * needs, taken from the logged-in user or a load id. Each channel has a matching unsubscribe by
 * name. Only subscribeOrder and subscribeSupervisorOrders skip the call when no user is set. The
 * others always subscribe and embed "null" for a missing company.
 */
package br.com.galtedor.websocket

import br.com.galtedor.utils.ApplicationSingleton.user
import br.com.galtedor.websocket.EasyWebSocketListener.Companion.subscribeChannel
import br.com.galtedor.websocket.EasyWebSocketListener.Companion.unsubscribeChannel

class MyWebSocket {

    companion object {
        fun subscribeOrder(view: WebSocketContract.View) {
            if (user != null) {
                // Quotes are backslash-escaped because these pairs sit inside the identifier
                // string. For user_id 7 and company acme, the params read \"user_id\": \"7\",
                // \"company\": \"acme\".
                val params = "\\\"user_id\\\": \\\"${user?.user_id}\\\", \\\"company\\\": \\\"${user?.company}\\\""
                subscribeChannel("UserOrders", params, view)
            }
        }
        fun unsubscribeOrder() {
            unsubscribeChannel("UserOrders")
        }


        fun subscribeRefreshLoads(view: WebSocketContract.View, loadId: Int) {
            val params = "\\\"load_id\\\": \\\"${loadId}\\\", \\\"company\\\": \\\"${user?.company}\\\""
            subscribeChannel("RefreshLoad", params, view)
        }
        fun unsubscribeRefreshLoads() {
            unsubscribeChannel("RefreshLoad")
        }


        fun subscribeLpOrders(view: WebSocketContract.View) {
            val params = "\\\"company\\\": \\\"${user?.company}\\\""
            subscribeChannel("LayerPickOrders", params, view)
        }
        fun unsubscribeLpOrders() {
            unsubscribeChannel("LayerPickOrders")
        }


        fun subscribeStackerIntegralOrders(view: WebSocketContract.View) {
            val params = "\\\"company\\\": \\\"${user?.company}\\\""
            subscribeChannel("TransporterOrders", params, view)
        }
        fun unsubscribeStackerIntegralOrders() {
            unsubscribeChannel("TransporterOrders")
        }


        fun subscribeSupervisorOrders(view: WebSocketContract.View) {
            if (user != null) {
                val params = "\\\"company\\\": \\\"${user?.company}\\\""
                subscribeChannel("BlindConference", params, view)
            }
        }
        fun unsubscribeSupervisorOrders() {
            unsubscribeChannel("BlindConference")
        }
    }
}
