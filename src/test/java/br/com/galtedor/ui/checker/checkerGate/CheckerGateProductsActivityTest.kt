/*
 * Tests the older product count screen, opened by its key with the loadId, status and tripNumber
 * extras it reads. It runs a check-out of load 4004 and a check-in of load 4003. Each row takes a
 * quantity typed into its field and recorded with the row's add button. Finalize then opens a
 * confirmation whose button sends the counts, and the test reads back what the stub stored for the
 * load.
 */
package br.com.galtedor.ui.checker.checkerGate

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.checkerGate.checkerGateProducts.CheckerGateProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CheckerGateProductsActivityTest : AppTest() {

    /** Nothing in the app starts this older count: it is started by its key, with the extras it reads. */
    private fun legacyCount(loadId: Int, status: Int, trip: String): CheckerGateProductsActivity {
        val gate = home("portaria", "portaria123")
        val intent = Intent(gate, CheckerGateProductsActivity::class.java)
            .putExtra("loadId", loadId).putExtra("status", status).putExtra("tripNumber", trip)
        val screen = startByKey(gate, "checker_gate_products", intent) as CheckerGateProductsActivity
        // The wait ensures at least one product row is bound before any row is read.
        waitFor("the products") { (products(screen).adapter?.itemCount ?: 0) > 0 }
        return screen
    }

    private fun products(screen: CheckerGateProductsActivity) = screen.findViewById<RecyclerView>(R.id.recyclerViewCheckerAbstractProducts)

    @Test
    fun checksOutTheMandatoryProductsWithTheCountedQuantities() {
        val screen = legacyCount(4004, 25, "T4004")
        // The trip extra is shown as Transporte: T4004.
        assertTrue(texts(screen).contains("Transporte: T4004"))
        val pallet = row(products(screen), 0)
        assertEquals("PALETE PBR", pallet.findViewById<TextView>(R.id.textViewSelectProductNotFoundProductName).text.toString())
        // Finalize stays hidden until a quantity has been added.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.buttonCheckerAbstractFinalize).visibility)

        pallet.findViewById<EditText>(R.id.editTextSelectProductNotFoundQtd).setText("2")
        // The row's add button records the typed quantity and answers with a toast.
        tap(pallet.findViewById(R.id.buttonAddProductNotFound))
        assertEquals("Produto adicionado!", lastToast())
        screen.findViewById<Button>(R.id.buttonCheckerAbstractFinalize).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonConfirm).performClick()

        waitFor("the check-out") { screen.isFinishing }
        assertEquals("Check-out realizado com sucesso", lastToast())
        val counted = stub.find("loads", 4004)!!.getAsJsonArray("blind_checkout_products").map { it.asJsonObject }
        // The stub stores exactly one entry: product 4103, quantity 2, box false.
        assertEquals(listOf(Triple(4103, 2, false)), counted.map { Triple(it.get("product_id").asInt, it.get("quantity").asInt, it.get("box").asBoolean) })
    }

    @Test
    fun aProductFoundBySearchIsCheckedInWithTheMandatoryOnes() {
        val screen = legacyCount(4003, 24, "T4003")
        // Passing true submits the query, after which the list holds two rows.
        screen.findViewById<androidx.appcompat.widget.SearchView>(R.id.searchViewCheckerAbstractSearch).setQuery("garrafao", true)
        waitFor("the search") { products(screen).adapter!!.itemCount == 2 }

        // Row 0 gets 3 and row 1 gets 10, and both are added before finalize.
        listOf(0 to "3", 1 to "10").forEach { (position, quantity) ->
            val product = row(products(screen), position)
            product.findViewById<EditText>(R.id.editTextSelectProductNotFoundQtd).setText(quantity)
            tap(product.findViewById(R.id.buttonAddProductNotFound))
        }
        screen.findViewById<Button>(R.id.buttonCheckerAbstractFinalize).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonConfirm).performClick()

        waitFor("the check-in") { screen.isFinishing }
        assertEquals("Check-in realizado com sucesso", lastToast())
        val counted = stub.find("loads", 4003)!!.getAsJsonArray("blind_checkin_products").map { it.asJsonObject }
        // The check-in of 4003 stores 3 for product 4109 and 10 for 4104, in that order. The two
        // tests differ in load and status extra: 25 ends in a check-out, 24 in a check-in.
        assertEquals(listOf(4109 to 3, 4104 to 10), counted.map { it.get("product_id").asInt to it.get("quantity").asInt })
    }
}
