/*
 * Drives the assembler's order screen end to end against the stub backend. Each test reaches the
 * screen from an assembler's home through helpers inherited from AssemblerBase, then checks what
 * the screen shows, what it writes back and how it reacts when the office side changes the order.
 * In the notice tests the home must be listening and the order screen on top before the stub
 * changes anything, because the dialog is awaited only after the change.
 */
package br.com.galtedor.ui.assembler.assemblerBuildOrder

import android.widget.Button
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsActivity
import com.google.gson.JsonArray
import kotlinx.android.synthetic.main.activity_assembler_build_order.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.officeReassignsOrder
import stubs.backend.officeResetsSequence

class AssemblerBuildOrderActivityTest : AssemblerBase() {

    @Test
    fun showsTheOrdersProductsAndStartsAssemblingIt() {
        val build = openOrder(home("montador2003"))

        assertEquals(listOf("T2203", "P2203", "ABC3D23", "D3"),
            listOf(build.token_text, build.order_text, build.vehicle_text, build.dock_text).map { it.text.toString() })
        assertEquals(4, rows(build.rv_list_products_assembler).size)

        assertTrue(startAssembling(build) is AssemblerProductsActivity)
        // What histories reports for order 2203 must be exactly the single entry 11, so an extra
        // history write also fails the test.
        assertEquals(listOf(11), histories(2203))
    }

    @Test
    fun anOrderTakenFromTheUserWhileHeLooksAtItSendsHimHome() {
        val home = home("montador2003")
        listen(home)
        val build = openOrder(home)
        onTop(build)

        stub.officeReassignsOrder(2203, 2001)

        waitForDialog("the user-changed notice", R.id.iv_exit_change_user).findViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(next(home) is AssemblerHomeActivity)
    }

    @Test
    fun aResetSequenceSendsTheUserHome() {
        val home = home("montador2003")
        listen(home)
        val build = openOrder(home)
        onTop(build)

        stub.officeResetsSequence(2203)

        waitForDialog("the load-reset notice", R.id.iv_load_reseted).findViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(next(home) is AssemblerHomeActivity)
    }

    @Test
    fun anOrderWithNoProductsOpensWithAnEmptyList() {
        // The stub's order is emptied before the home is opened, so the screen fetches an empty
        // product list and not the shipped one.
        stub.find("orders", 2203)!!.add("products", JsonArray())
        val build = openOrder(home("montador2003"))
        assertEquals(0, rows(build.rv_list_products_assembler).size)
    }
}
