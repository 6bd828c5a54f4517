/*
 * Covers the supervisor's validate card, which opens the validation screen for order 4302 and only
 * toasts for order 4301. supervisorHome() logs in as conf4003 and puts the stub order in
 * ApplicationSingleton.order before opening the home by its key. The validation result is read
 * from the stub's validate flag and from the authorization held in the singleton.
 */
package br.com.galtedor.ui.checker.checkerSupervisorHome

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.models.Order
import br.com.galtedor.ui.checker.checkerGate.home
import br.com.galtedor.ui.checker.checkerGate.idle
import br.com.galtedor.ui.checker.checkerGate.startByKey
import br.com.galtedor.ui.checker.checkerGate.tap
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.checker.checkerSupervisorValidate.CheckerSupervisorValidateActivity
import br.com.galtedor.utils.ApplicationSingleton
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CheckerSupervisorHomeTest : AppTest() {

    /** The supervisor's home, opened by its key with the order under check in the singleton. */
    private fun supervisorHome(orderId: Int): CheckerSupervisorHome {
        val home = home("conf4003", "conf4003")
        ApplicationSingleton.order = Gson().fromJson(stub.find("orders", orderId), Order::class.java)
        return startByKey(home, "checker_supervisor_home") as CheckerSupervisorHome
    }

    @Test
    fun theSupervisorValidatesAReturnedOrderAndTheCheckerGoesHome() {
        val supervisor = supervisorHome(4302)
        supervisor.findViewById<View>(R.id.validate_card).performClick()
        val validate = next(supervisor) as CheckerSupervisorValidateActivity
        // The validation screen must show order 4302's id, code, vehicle and value 6, plus a row
        // for each of its two products.
        assertTrue(texts(validate).containsAll(listOf("4302", "PD4302", "CARRETA 02", "6")))
        assertEquals(2, validate.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)

        // Confirming the validation must lead to CheckerHomeActivity and set validate on the stub
        // order.
        tap(validate.findViewById<Button>(R.id.positive_button))

        assertTrue(next(validate) is CheckerHomeActivity)
        assertEquals(true, stub.find("orders", 4302)!!.get("validate").asBoolean)
        // After the supervisor's action, the authorization held in the singleton must equal the
        // first token of the logged user.
        assertEquals(ApplicationSingleton.user!!.auth_token[0], ApplicationSingleton.authorization)
    }

    @Test
    fun anOrderNotReturnedIsNotValidated() {
        val supervisor = supervisorHome(4301)

        supervisor.findViewById<View>(R.id.validate_card).performClick()

        // idle(500) gives the card's check time to post its toast. A null nextStartedActivity
        // proves that no screen was opened.
        idle(500)
        assertEquals("Nenhum pedido recusado", lastToast())
        assertNull(shadowOf(supervisor).nextStartedActivity)
    }
}
