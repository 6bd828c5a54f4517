/*
 * Tests the assembler queue screen opened by the upload button on home. Scenarios cover joining
 * the queue and seeing the position, leaving it through a confirm dialog, and opening it when the
 * server says the user is already queued. A third case checks an order handed out by the stub,
 * which closes the screen and posts a notification. The queue contents live in the stub's "queue"
 * list, which tests both seed and read back.
 */
package br.com.galtedor.ui.assembler.assemblerQueue

import android.app.NotificationManager
import android.content.Context
import android.widget.Button
import android.widget.TextView
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.utils.ApplicationSingleton
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_assembler_home_new.*
import kotlinx.android.synthetic.main.activity_assembler_queue.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.assignQueuedOrders

class AssemblerQueueActivityTest : AssemblerBase() {

    /**
     * Tapping upload_order_button on home starts the queue screen, which the helper returns cast.
     */
    private fun enterQueue(login: String): AssemblerQueueActivity {
        val home = home(login)
        home.upload_order_button.performClick()
        return next(home) as AssemblerQueueActivity
    }

    @Test
    fun entersTheQueueSeesItsPositionAndLeavesIt() {
        val queue = enterQueue("montador2002")

        assertEquals("Você entrou na fila", lastToast())
        // A lone user sees position 1 and a single row in the queue list.
        assertEquals("Aguarde na fila. Sua posição: 1", queue.tv_your_position.text.toString())
        assertEquals(listOf("Nina Fila"), rows(queue.rv_queue_assembler).map { it.findViewById<TextView>(R.id.tv_assembler_name).text.toString() })

        shadowOf(queue).clickMenuItem(R.id.action_exit)
        val confirm = waitForDialog("the leave-queue question", R.id.bt_confirm)
        assertEquals("Deseja sair da fila?", confirm.findViewById<TextView>(R.id.title).text.toString())
        confirm.findViewById<Button>(R.id.bt_confirm).performClick()

        waitFor("the queue screen to close") { queue.isFinishing }
        assertEquals("Você saiu da fila", lastToast())
        // Leaving the queue removes every entry with user_id 2002 from the stub list.
        assertTrue(stub.list("queue").none { it.asJsonObject.get("user_id").asInt == 2002 })
    }

    @Test
    fun whenTheServerSaysTheUserIsAlreadyQueuedTheQueueOpens() {
        // Two entries are put in the stub queue before login, with user 2002 second, so the screen
        // must end at position 2 with two rows.
        listOf(2009 to "Ivo Fila", 2002 to "Nina Fila").forEach { (id, name) ->
            stub.list("queue").add(JsonObject().apply {
                addProperty("queue", "request_queue_1_1"); addProperty("user_id", id); addProperty("name", name)
                addProperty("locality_id", 1); addProperty("role_id", 1)
            })
        }
        ApplicationSingleton.queueAssembler = null // nothing queued yet in this run of the app

        val queue = enterQueue("montador2002")

        // Even when the server answers that the user is already queued, the queue screen opens and
        // loads the stub's list.
        assertEquals("O usuário já está na fila", lastToast())
        waitFor("the queue") { queue.tv_your_position.text.toString() == "Aguarde na fila. Sua posição: 2" }
        assertEquals(2, rows(queue.rv_queue_assembler).size)
    }

    @Test
    fun anOrderHandedToTheUserTakesHimBackHome() {
        val home = home("montador2009")
        listen(home)
        home.upload_order_button.performClick()
        val queue = next(home) as AssemblerQueueActivity
        // The queue screen is put on top before the stub hands out orders.
        onTop(queue)

        // Assigning queued orders gives order 2210 to user 2009, and the queue screen finishes and
        // at least one notification is posted.
        stub.assignQueuedOrders()

        waitFor("the way back to the orders") { queue.isFinishing }
        assertEquals(2009, stub.find("orders", 2210)!!.get("user_id").asInt)
        val notifications = queue.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(notifications).allNotifications.isNotEmpty())
    }
}
