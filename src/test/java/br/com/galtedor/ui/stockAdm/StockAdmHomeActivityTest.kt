/*
 * Checks that the stock-admin login lands on StockAdmHomeActivity and that each of its three cards
 * starts its own tool screen.
 */
package br.com.galtedor.ui.stockAdm

import android.view.View
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.stockAdm.stockAdmHome.StockAdmHomeActivity
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductActivity
import br.com.galtedor.ui.stockAdm.stockAdmPackages.StockAdmPackagesActivity
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StockAdmHomeActivityTest : AppTest() {

    @Test
    fun stockAdminLogsInToTheHomeWhoseCardsOpenTheThreeTools() {
        val home = next(typeLogin("estoque", "estoque123"))
        assertTrue(home is StockAdmHomeActivity)

        // The same home is reused for all three clicks, and each next call is expected to yield
        // the screen that click started.
        home.findViewById<View>(R.id.products).performClick()
        assertTrue(next(home) is StockAdmProductsActivity)
        home.findViewById<View>(R.id.packages).performClick()
        assertTrue(next(home) is StockAdmPackagesActivity)
        home.findViewById<View>(R.id.location_products).performClick()
        assertTrue(next(home) is StockAdmLocationProductActivity)
        // After the three cards nothing else may be queued as started, so no card can start an
        // extra screen.
        assertTrue(shadowOf(home).nextStartedActivity == null)
    }
}
