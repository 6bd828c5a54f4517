/*
 * Checks the live update channel. After login, the socket request must carry the user's
 * authorization, and the screen's subscription must reach the stub with that same token. A
 * new_order push must make the assembler home fetch its orders again. The service is driven by
 * hand through Robolectric's service controller, because the test then waits on the stub's
 * recorded subscriptions and calls.
 */
package br.com.galtedor.ui.base

import android.content.Intent
import br.com.galtedor.AppTest
import br.com.galtedor.services.EasyService
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.SupervisorBlindConferenceHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.websocket.EasyWebSocketListener
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LiveUpdatesTest : AppTest() {

    @Test
    fun afterLoginTheSocketCarriesTheTokenAndAScreensSubscriptionIsConfirmed() {
        val login = typeLogin("core3", "core3pw")
        // Both must hold together: a user is set, and the socket request's Authorization header
        // equals ApplicationSingleton.authorization.
        waitFor("the socket opened with the user's token") {
            ApplicationSingleton.user != null &&
                EasyWebSocketListener.myWebSocket?.request()?.header("Authorization") == ApplicationSingleton.authorization
        }
        val home = next(login)
        assertTrue(home is SupervisorBlindConferenceHomeActivity)
        waitFor("the subscription with the user's token") {
            // The stub must list exactly one BlindConference subscriber, and it must carry that
            // same authorization.
            stub.subscribers("BlindConference") == listOf(ApplicationSingleton.authorization)
        }
    }

    @Test
    fun aNewOrderPushBeforeTheQueueScreenEverOpenedReloadsTheAssemblersOrders() {
        val home = next(typeLogin("ana", "ana123"))
        assertTrue(home is AssemblerHomeActivity)
        // the service the home started, run as the system would
        val started = shadowOf(home.application).nextStartedService ?: Intent(home, EasyService::class.java)
        // create then startCommand(0, 1) runs the service with flags 0 and start id 1, using an
        // explicit EasyService intent when no started service was recorded.
        Robolectric.buildService(EasyService::class.java, started).create().startCommand(0, 1)
        waitFor("the UserOrders subscription") { stub.subscribed("UserOrders", "user_id" to 1) }

        val orders = "GET /api/v1/users/1/orders"
        waitFor("the first list") { orders in stub.calls }
        // Counting GET calls before and after the new_order push shows that a fresh fetch
        // happened, rather than matching the first one.
        val before = stub.calls.count { it == orders }
        stub.push("UserOrders", JsonObject().apply { addProperty("type", "new_order") }, "user_id" to 1)
        waitFor("the orders fetched again") { stub.calls.count { it == orders } > before }
    }
}
