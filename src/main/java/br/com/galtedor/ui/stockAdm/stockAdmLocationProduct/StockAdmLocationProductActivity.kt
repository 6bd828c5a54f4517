/*
 * Shows a paged, searchable list of products with their locations, driven by a presenter that
 * reports back through the view contract. onCreate builds the presenter and requests page 1. After
 * that, swipe-to-refresh, the search box, the barcode button and the scroll listener each issue
 * further requests. Results arrive in listProductsLocation, onEmptyProducts or onError, which
 * share the page, isLoading and isLastPage fields with the scroll listener and hide the spinner.
 * During a scan the content view is swapped out, and changeViewScan restores it.
 */
package br.com.galtedor.ui.stockAdm.stockAdmLocationProduct

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.adapters.ProductLocationStockAdmAdapter
import br.com.galtedor.utils.PaginationScrollListener
import kotlinx.android.synthetic.main.activity_stock_adm_location_product.*

class StockAdmLocationProductActivity : BaseActivity(), StockAdmLocationProductContract.View {

    // Assigned in onCreate; every call site uses !!, so any call before onCreate throws.
    var presenter: StockAdmLocationProductContract.Presenter? = null
        private set
    private var rvLayoutManager: LinearLayoutManager? = null
    var adapter: ProductLocationStockAdmAdapter? = null
    // Holds the inflated layout so changeViewScan can put the same instance back after the scanner
    // view replaced it.
    var view: View? = null
    private var lastLocation = 0
    // Page number of the unfiltered list. It starts at 1, is advanced by the scroll listener,
    // reset to 1 by refresh or a cleared search, and stepped back by onError.
    private var page: Int = 1
    // isLoading and isLastPage are read by the scroll listener to decide whether to ask for
    // another page.
    var isLoading = false
    var isLastPage = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = layoutInflater.inflate(R.layout.activity_stock_adm_location_product, null)
        setContentView(view)
        configureToolbar(true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        presenter = StockAdmLocationProductPresenter(this, this, application, this)
        rvLayoutManager = LinearLayoutManager(this)

        /*BY DEFAULT, A SPINNER IS RUNNING*/
        loading.visible()

        presenter!!.getLocationProducts(page)

        // Clearing the text here fires afterTextChanged, but isRefreshing is already true during a
        // swipe, so the watcher skips its own reload.
        swipe_container_location_products.setOnRefreshListener {
            edt_search_products.setText("")
            // A null adapter makes the next listProductsLocation build a new adapter instead of
            // updating the old one.
            adapter = null
            page = 1
            presenter!!.getLocationProducts(1)
        }

        edt_search_products.addTextChangedListener(object : TextWatcher {
            private val reloadHandler = Handler(mainLooper)

            override fun afterTextChanged(s: Editable?) {
                // Cancels any pending delayed reload, so several quick edits that end blank
                // trigger only one reload.
                reloadHandler.removeCallbacksAndMessages(null)
                /*IF SWIPE IS RUNNING, DO NOT TRIGGER
                IF SEARCH TEXT IS BLANK, RELOAD THE UNFILTERED LIST AFTER 1 SECOND*/
                if (!swipe_container_location_products.isRefreshing) {
                    if (s.toString().isNotBlank() && s.toString().isNotEmpty()) {
                        // Non-blank text filters at once on every change, with reset false.
                        presenter!!.getLocationProductsFiltered(s.toString(), false)
                    } else {
                        reloadHandler.postDelayed({
                            adapter = null
                            page = 1
                            presenter!!.getLocationProducts(1)
                        }, 1000)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        btn_bar_code_location_product.setOnClickListener {
            presenter!!.scan()
        }
        recycler_view_location_products.addOnScrollListener(object : PaginationScrollListener(rvLayoutManager) {
            // The page counter advances before the request; onError steps it back when the call
            // fails.
            override fun loadMoreItems() {
                isLoading = true
                page++
                if (edt_search_products.text.toString().isNotEmpty()) {
                    // The filtered request carries no page number, and its results go through
                    // adapter.update when an adapter exists.
                    presenter!!.getLocationProductsFiltered(edt_search_products.text.toString())
                } else {
                    presenter!!.getLocationProducts(page)
                }
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

        })

    }

    override fun listProductsLocation(products: List<Product>, reset: Boolean) {
        empty_container.gone()
        recycler_view_location_products.visible()
        isLoading = false
        // Fewer than 15 items marks the last page: 14 results stop further loading, while 15 allow
        // another request.
        isLastPage = products.size < 15
        if (adapter != null && !reset) adapter?.update(products)
        else {
            adapter = ProductLocationStockAdmAdapter(products, presenter!!, this)
            // Set on the first build only; it is the same manager the scroll listener watches.
            recycler_view_location_products.layoutManager = rvLayoutManager
            recycler_view_location_products.adapter = adapter
        }
        swipe_container_location_products.isRefreshing = false
        loading.invisible()
    }

    override fun returnLastLocation(): Int {
        return lastLocation
    }

    override fun onEmptyProducts() {
        loading.invisible()
        swipe_container_location_products.isRefreshing = false
        // The empty message depends on whether a search is active.
        if (edt_search_products.text.isEmpty()) {
            empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(R.string.empty_products)
        } else {
            empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(R.string.search_not_found)
        }
        empty_container.visible()
        recycler_view_location_products.gone()
    }

    override fun onError() {
        // Undoes the page++ of a failed scroll request. For example, page 3 failing returns it to
        // 2, so the next scroll asks for 3 again. Errors outside a scroll load keep the page.
        if (isLoading && page > 1) page -= 1
        isLoading = false
        loading.invisible()
        swipe_container_location_products.isRefreshing = false
        toastbottom(stringResource(R.string.error_has_occurred), stock_adm_location_product_layout_parent)
    }

    override fun scanFailed() {
        loading.invisible()
        toastbottom(stringResource(R.string.could_not_read_barcode), stock_adm_location_product_layout_parent)
    }


    override fun updateSucess() {
        loading.visible()
        // Reloads the current page value; the success toast appears 3 seconds later.
        presenter!!.getLocationProducts(page)
        Handler().postDelayed({
            toast(stringResource(R.string.updated_product))
        }, 3000)
    }

    override fun updateFailed() {
        loading.visible()
        presenter!!.getLocationProducts(page)
        toastbottom(stringResource(R.string.error_update_product), stock_adm_location_product_layout_parent)
    }

    // A null scanView means scanning ended. The saved layout comes back, and non-empty scan text
    // goes into the search box, where the watcher filters it.
    override fun changeViewScan(scanView: View?, textSearch: String) {
        if (scanView == null) {
            setContentView(view)
            if (textSearch.isNotEmpty()) edt_search_products.setText(textSearch)
        } else setContentView(scanView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }
}
