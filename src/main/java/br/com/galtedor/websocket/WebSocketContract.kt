/*
 * Callbacks that the websocket listener invokes on its registered view for channel messages and
 * for subscription confirmations.
 */
package br.com.galtedor.websocket

import br.com.galtedor.ui.base.BaseContract
import okhttp3.WebSocket

interface WebSocketContract {

    interface View : BaseContract.View {
        fun onResponseChannel(webSocket: WebSocket, text: String)
        fun confirmSubscription()
    }
}
