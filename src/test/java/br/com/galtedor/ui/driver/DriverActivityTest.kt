/*
 * Walks the driver flow. home() logs in as a driver and waits until the loads list has an adapter,
 * deliveries() opens the first load and waits for the deliveries adapter, and finish() taps finish
 * and confirms the dialog. The tests assert the texts shown in rows, the stub's load record after
 * finishing, the products of a reordered delivery, and the error shown when the stub is down. The
 * helpers treat an adapter being set, not the row content, as the sign that a reply has been
 * applied.
 */
package br.com.galtedor.ui.driver

import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.driver.delivery.driverDeliveries.DriverDeliveryActivity
import br.com.galtedor.ui.driver.delivery.driverHome.DriverActivity
import br.com.galtedor.ui.driver.delivery.driverProducts.DriverProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class DriverActivityTest : AppTest() {

    private fun home(): DriverActivity {
        val home = next(typeLogin("motorista51", "motorista51123")) as DriverActivity
        // The adapter stays null until the loads reply is applied, so a non-null adapter marks the
        // list as ready for rows().
        waitFor("the loads") { home.findViewById<RecyclerView>(R.id.recycler_view_loads).adapter != null }
        return home
    }

    private fun deliveries(home: DriverActivity): DriverDeliveryActivity {
        rows(home.findViewById(R.id.recycler_view_loads))[0].findViewById<android.view.View>(R.id.card).performClick()
        val screen = next(home) as DriverDeliveryActivity
        waitFor("the deliveries") { screen.findViewById<RecyclerView>(R.id.recycler_view_deliveries).adapter != null }
        return screen
    }

    private fun finish(screen: DriverDeliveryActivity) {
        screen.findViewById<Button>(R.id.btn_finish_delivery).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.action_positive).performClick()
    }

    @Test
    fun seesHisReleasedLoadAndFinishesItsDeliveries() {
        val home = home()
        val loads = rows(home.findViewById(R.id.recycler_view_loads))
        assertEquals(1, loads.size)
        assertTrue(texts(loads[0]).any { it.contains("CG5101") })
        // "2 pedidos" must match a whole text, so the order count has to be in its own TextView.
        assertTrue(texts(loads[0]).contains("2 pedidos"))

        val screen = deliveries(home)
        val names = rows(screen.findViewById(R.id.recycler_view_deliveries)).map { texts(it) }
        assertTrue(names[0].contains("MERCADO BOM PRECO") && names[0].contains("Rua A, 10, Centro, Recife - PE"))
        assertTrue(names[1].contains("PADARIA SOL"))

        finish(screen)
        waitFor("the finish") { lastToast() == "Entrega finalizada." }
        // After the finish, the deliveries screen starts the driver home. The wait passes once
        // that home shows the empty_loads text.
        val back = next(screen) as DriverActivity
        waitFor("the empty list") { texts(back).contains(back.getString(R.string.empty_loads)) }
        // The finish request must have marked the stub's load 5101 as delivered.
        assertTrue(stub.find("loads", 5101)!!.get("delivered").asBoolean)
    }

    @Test
    fun aLoadNoLongerOutForDeliveryIsNotFinished() {
        val screen = deliveries(home())
        // The load is changed after the deliveries are shown, so only the finish request sees that
        // it is no longer released.
        stub.find("loads", 5101)!!.addProperty("released", false)

        finish(screen)
        waitFor("the refusal") { lastToast() == "Não foi possível finalizar. Verifique o status da carga." }
        assertTrue(next(screen) is DriverActivity)
        // The refused finish still returns to the driver home but leaves delivered false on the
        // stub.
        assertEquals(false, stub.find("loads", 5101)!!.get("delivered").asBoolean)
    }

    @Test
    fun reorderedDeliveriesOpenTheProductsOfTheDeliveryMoved() {
        val screen = deliveries(home())
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_deliveries)
        screen.findViewById<android.view.View>(R.id.btn_edit).performClick()
        assertEquals(screen.getString(R.string.editing_enabled), lastToast())

        // the drag of the second delivery over the first, as ItemTouchHelper reports it
        val callback = DriverDeliveryActivity::class.java.getDeclaredField("simpleCallback")
            .apply { isAccessible = true }.get(screen) as ItemTouchHelper.Callback
        // rows() lays the list out first, so findViewHolderForAdapterPosition returns holders for
        // positions 0 and 1.
        rows(list)
        // onMove is called directly with the second row's holder over the first, as a drag would
        // report it; notifyDataSetChanged then rebinds the rows in the new order.
        callback.onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(0)!!)
        list.adapter!!.notifyDataSetChanged()
        val moved = rows(list)
        assertTrue(texts(moved[0]).contains("PADARIA SOL"))

        // Tapping the moved row must open the second delivery's products, so the screen has to
        // resolve the tapped position against the reordered data.
        moved[0].findViewById<android.view.View>(R.id.card).performClick()
        val products = next(screen) as DriverProductsActivity
        waitFor("the products") { products.findViewById<RecyclerView>(R.id.recycler_view_products).adapter != null }
        val row = texts(rows(products.findViewById(R.id.recycler_view_products))[0])
        assertTrue(row.contains("SUCO UVA 1L") && row.contains("12"))
        assertTrue(texts(products).contains("PADARIA SOL"))

        // the toolbar's back arrow leaves the products for the deliveries
        val toolbar = products.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(products.isFinishing)
    }

    @Test
    fun deliveriesThatCannotBeFetchedSayAnErrorOccurred() {
        val home = home()
        // The stub is stopped after the home has its loads, so only the deliveries fetch fails.
        stub.shutdown()
        rows(home.findViewById(R.id.recycler_view_loads))[0].findViewById<android.view.View>(R.id.card).performClick()
        val screen = next(home) as DriverDeliveryActivity
        waitFor("the error") { lastToast() == screen.getString(R.string.error_has_occurred) }
        // On the error the loading view is INVISIBLE, not GONE, and the assertion pins that exact
        // value.
        assertEquals(android.view.View.INVISIBLE, screen.findViewById<android.view.View>(R.id.loading).visibility)
    }
}
