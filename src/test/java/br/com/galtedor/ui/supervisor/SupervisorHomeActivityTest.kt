/*
 * Tests the supervisor's menu over an assembler's order: pausing, analysing, sending back and
 * validating. supervisorHome sets up the shared ApplicationSingleton state and opens the home
 * directly. Order 6101 has no refusal, so analysis stays hidden and validation is refused with a
 * toast. Order 6100 drives the analysis and validation flows. Each path that ends the supervisor's
 * session is checked to clear ApplicationSingleton.supervisor. The quarantine path also puts
 * authorization back to the assembler user's first auth token.
 */
package br.com.galtedor.ui.supervisor

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.models.Order
import br.com.galtedor.models.User
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsActivity
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantineActivity
import br.com.galtedor.ui.supervisor.supervisorAnalyser.SupervisorAnalyserActivity
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomeActivity
import br.com.galtedor.ui.supervisor.supervisorValidate.SupervisorValidateActivity
import br.com.galtedor.utils.ApplicationSingleton
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The supervisor logs in (role 8) over an assembler screen, which keeps the assembler's order in
 * ApplicationSingleton.order and the supervisor in ApplicationSingleton.supervisor, then opens
 * "supervisor_home" (AssemblerQuarantineActivity.onSuccessSupervisor): done here as that screen does.
 */
class SupervisorHomeActivityTest : AppTest() {

    /**
     * orderId picks which stub order becomes the assembler's order, so it decides which cards and
     * flows the home offers.
     */
    private fun supervisorHome(orderId: Int): SupervisorHomeActivity {
        val login = typeLogin("montsup", "montsup123")
        // Only the started intent is awaited; the assembler's home itself is never built here.
        waitFor("the assembler's home") { shadowOf(login).nextStartedActivity != null }
        // Gson maps the stub's JSON by field name, so the stub records must use the names Order
        // and User declare; first throws if no user has login supmont.
        ApplicationSingleton.order = Gson().fromJson(stub.find("orders", orderId), Order::class.java)
        ApplicationSingleton.supervisor = Gson().fromJson(stub.list("users").map { it.asJsonObject }
            .first { it.get("login").asString == "supmont" }, User::class.java)
        return start(SupervisorHomeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SupervisorHomeActivity::class.java))
    }

    @Test
    fun pausesTheOrderAndOnlyARefusedOrderOpensValidation() {
        val home = supervisorHome(6101)
        // For order 6101 the analysis card is GONE from the start.
        assertEquals(View.GONE, home.findViewById<View>(R.id.analise_card).visibility)

        home.findViewById<View>(R.id.pause_card).performClick()
        // paused may be missing from the record at first, so the null-safe read keeps the wait
        // polling instead of throwing.
        waitFor("the order paused") { stub.find("orders", 6101)!!.get("paused")?.asBoolean == true }

        home.findViewById<View>(R.id.validate_card).performClick()
        assertEquals("Nenhum pedido recusado", lastToast())
        // Validation without a refused order starts no screen.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun analysesTheOrderThenSendsItToQuarantine() {
        val home = supervisorHome(6100)
        home.findViewById<View>(R.id.analise_card).performClick()
        val analyser = next(home) as SupervisorAnalyserActivity
        waitFor("the order's products") { rows(analyser.findViewById(R.id.rv_analisys)).size == 3 }
        assertEquals("T6100", analyser.findViewById<TextView>(R.id.token_text).text.toString())
        assertEquals("ABC1234", analyser.findViewById<TextView>(R.id.vehicle_text).text.toString())

        analyser.findViewById<Button>(R.id.positive_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive_button).performClick()

        // Robolectric's nextStartedActivity removes the intent it returns, so the value read
        // inside the wait is kept here rather than read again.
        var started: Intent? = null
        waitFor("the quarantine screen") { started = shadowOf(analyser).nextStartedActivity; started != null }
        assertEquals(AssemblerQuarantineActivity::class.java.name, started!!.component!!.className)
        // The default true makes the check fail unless the extra is present and false.
        assertEquals(false, started!!.getBooleanExtra("is_show_supervisor_menu", true))
        assertTrue(stub.find("orders", 6100)!!.get("quarantine").asBoolean)
        assertNull(ApplicationSingleton.supervisor)
        // After quarantine the requests go out again under the assembler user's first token.
        assertEquals(ApplicationSingleton.user!!.auth_token[0], ApplicationSingleton.authorization)
    }

    @Test
    fun sendingTheOrderBackReturnsToTheAssemblersProducts() {
        val home = supervisorHome(6100)
        home.findViewById<View>(R.id.analise_card).performClick()
        val analyser = next(home) as SupervisorAnalyserActivity

        analyser.findViewById<Button>(R.id.negative_button).performClick()
        val started = shadowOf(analyser).nextStartedActivity
        assertEquals(AssemblerProductsActivity::class.java.name, started.component!!.className)
        // Bitwise test of the flag, so that other flags set on the intent do not matter.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        assertNull(ApplicationSingleton.supervisor)
        assertTrue(analyser.isFinishing)
    }

    @Test
    fun validatesARefusedOrder() {
        val home = supervisorHome(6100)
        home.findViewById<View>(R.id.validate_card).performClick()
        val validate = next(home) as SupervisorValidateActivity
        // Opening validation finishes the supervisor home.
        assertTrue(home.isFinishing)
        waitFor("the order's products") { rows(validate.findViewById(R.id.recycler_view_supervisor_validate)).size == 3 }

        validate.findViewById<Button>(R.id.positive_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_button).performClick()

        waitFor("the validated toast") { lastToast() == "Pedido validado com sucesso" }
        // Validating clears refused on the stub order.
        assertEquals(false, stub.find("orders", 6100)!!.get("refused").asBoolean)
        assertNull(ApplicationSingleton.supervisor)
        assertEquals(AssemblerHomeActivity::class.java.name, shadowOf(validate).nextStartedActivity.component!!.className)
    }
}
