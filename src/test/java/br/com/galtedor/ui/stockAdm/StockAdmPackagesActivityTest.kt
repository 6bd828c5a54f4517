/*
 * Checks the package admin screen after logging in as the stock user. The tests cover loading
 * pages by scrolling, a name search, editing a package through its row's view holder, saving a
 * package stored without a weight, a search with no match, and an empty page after a full one.
 * Saved values are read back from the stub's JSON records. row() must lay out the list before any
 * view holder is read.
 */
package br.com.galtedor.ui.stockAdm

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.stockAdm.stockAdmPackages.StockAdmPackagesActivity
import br.com.galtedor.ui.stockAdm.stockAdmPackages.adapters.PackageStockAdmAdapter
import kotlinx.android.synthetic.main.activity_stock_adm_packages.*
import org.junit.Assert.assertEquals
import org.junit.Test

class StockAdmPackagesActivityTest : AppTest() {

    private fun open(): StockAdmPackagesActivity {
        val home = next(typeLogin("estoque", "estoque123"))
        home.findViewById<View>(R.id.packages).performClick()
        return next(home) as StockAdmPackagesActivity
    }

    /**
     * Measures and lays out the list at 1080x1920 so the RecyclerView binds view holders; without
     * a layout pass findViewHolderForAdapterPosition returns null and the cast throws.
     */
    private fun row(rv: RecyclerView, i: Int): PackageStockAdmAdapter.PackageViewHolder {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i) as PackageStockAdmAdapter.PackageViewHolder
    }

    @Test
    fun pagesSearchesByNameAndSavesAnEditedPackage() {
        val screen = open()
        val rv = screen.recycler_view_packages
        waitFor("the first page") { rv.adapter?.itemCount == 15 }
        // Laying out first gives the list children, so the scroll below can actually move and
        // reach the end.
        row(rv, 0)
        rv.scrollBy(0, 100000)
        waitFor("the next page") { rv.adapter!!.itemCount > 15 }
        // Keeps the count after the second page so the check below can prove no further rows
        // arrived.
        val all = rv.adapter!!.itemCount
        // the last page came short: scrolling on asks for no more and the list stays
        rv.scrollBy(0, 100000)
        // The pause gives any request started by the second scroll time to come back, so the wait
        // below cannot pass only because nothing has happened yet.
        Thread.sleep(500)
        waitFor("the list") { rv.visibility == View.VISIBLE && rv.adapter!!.itemCount == all }

        // "galao" matches one package, GALAO 5L, stored under id 6015.
        screen.edt_search_packages.setText("galao")
        waitFor("the search") { rv.adapter!!.itemCount == 1 }
        val galao = row(rv, 0)
        assertEquals("GALAO 5L", galao.itemView.findViewById<android.widget.TextView>(R.id.package_name).text.toString())
        // Edit, type and save all go through the same view holder's own views, in that order.
        galao.btnEdit.performClick()
        galao.ballastPackage.setText("9")
        galao.unityPerBox.setText("24")
        galao.btnSave.performClick()

        waitFor("the saved toast") { lastToast() == "Embalagem atualizada" }
        assertEquals(9, stub.find("packages", 6015)!!.get("ballast").asInt)
        assertEquals(24, stub.find("packages", 6015)!!.get("units_per_box").asInt)
        // Height was never edited but is still 3.0 after the save, so fields the user did not
        // touch keep their stored values.
        assertEquals(3.0f, stub.find("packages", 6015)!!.get("height").asFloat)
    }

    @Test
    fun savesAPackageThatHasNoWeight() {
        // Removes the weight from the stored package before the screen loads it; the test only
        // requires that the save still succeeds and stores units_per_box.
        stub.find("packages", 6015)!!.remove("weight")
        val screen = open()
        waitFor("the first page") { screen.recycler_view_packages.adapter?.itemCount == 15 }
        screen.edt_search_packages.setText("galao")
        waitFor("the search") { screen.recycler_view_packages.adapter!!.itemCount == 1 }
        val galao = row(screen.recycler_view_packages, 0)
        galao.btnEdit.performClick()
        galao.unityPerBox.setText("24")
        galao.btnSave.performClick()

        waitFor("the saved toast") { lastToast() == "Embalagem atualizada" }
        assertEquals(24, stub.find("packages", 6015)!!.get("units_per_box").asInt)
    }

    @Test
    fun aSearchWithoutMatchShowsNotFound() {
        val screen = open()
        waitFor("the first page") { screen.recycler_view_packages.adapter?.itemCount == 15 }

        // "nada disso" matches no package, so the empty container shows the search_not_found text
        // and the list is set to GONE.
        screen.edt_search_packages.setText("nada disso")
        waitFor("the empty message") { screen.empty_container.visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.search_not_found), screen.text_empty.text.toString())
        assertEquals(View.GONE, screen.recycler_view_packages.visibility)
    }

    @Test
    fun anEmptyPageAfterAFullOneKeepsTheList() {
        // Cuts the stored packages to 15 so the first page is full and the next one is empty.
        stub.list("packages").apply { while (size() > 15) remove(15) }
        val rv = open().recycler_view_packages
        waitFor("the first page") { rv.adapter?.itemCount == 15 }
        row(rv, 0)
        rv.scrollBy(0, 100000)
        settle()
        // The empty page leaves the list visible with the same 15 rows.
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(15, rv.adapter!!.itemCount)
    }
}
