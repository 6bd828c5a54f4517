/*
 * Shows a paged, searchable list of packages and leaves loading to the presenter, which calls back
 * into the view methods here with results. Pages of 15 arrive as the user scrolls, a swipe reloads
 * page 1, and typing runs a name search that replaces the list. The scroll listener and the
 * presenter callbacks share the page counter and the isLoading and isLastPage flags, and the
 * callbacks clear isLoading or undo a failed page step. The inflated root view is kept so the
 * screen can return to it after the presenter swaps in a scanner view.
 */
package br.com.galtedor.ui.stockAdm.stockAdmPackages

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
import br.com.galtedor.models.Package
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.stockAdm.stockAdmPackages.adapters.PackageStockAdmAdapter
import br.com.galtedor.utils.PaginationScrollListener
import kotlinx.android.synthetic.main.activity_stock_adm_packages.*

class StockAdmPackagesActivity : BaseActivity(), StockAdmPackagesContract.View {

    var presenter: StockAdmPackagesContract.Presenter? = null
        private set

    var view: View? = null

    private var page = 1

    var isLastPage = false
        private set

    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the inflated tree in a field lets changeViewScan put this same view back after a
        // scanner view has replaced it.
        view = View.inflate(this, R.layout.activity_stock_adm_packages, null)
        setContentView(view)
        this.configureToolbar(true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The presenter must exist before any listener below fires, because every listener calls
        // it through a non-null assertion.
        presenter = StockAdmPackagesPresenter(this, this, application, this)

        rvLayoutManager = LinearLayoutManager(this)

        loading.visible()
        presenter!!.getPackages(page)

        swipe_container_packages.setOnRefreshListener {
            // Clearing the text fires afterTextChanged, but the watcher skips its work while the
            // swipe is refreshing, so only the page 1 load below runs.
            edt_search_packages.setText("")
            // A null adapter makes the next listPackages build a fresh list instead of handing the
            // rows to the old adapter.
            adapter = null
            page = 1
            presenter!!.getPackages(1)
        }

        edt_search_packages.addTextChangedListener(object : TextWatcher {
            private val reloadHandler = Handler(mainLooper)

            override fun afterTextChanged(s: Editable?) {
                // Any edit cancels a pending delayed reload, so only the last edit within one
                // second takes effect.
                reloadHandler.removeCallbacksAndMessages(null)
                if (!swipe_container_packages.isRefreshing) {
                    if (!s.toString().isBlank() && s.toString().isNotEmpty()) {
                        presenter!!.getPackagesFiltered(s.toString(), false, false)
                    } else {
                        // Clearing the search waits one second before reloading page 1. For
                        // example, typing a, deleting it and typing b within that second runs the
                        // filter for b and drops the reload.
                        reloadHandler.postDelayed({ adapter = null; page = 1; presenter!!.getPackages(1) },
                                1000)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        recycler_view_packages.addOnScrollListener(object :
                PaginationScrollListener(rvLayoutManager) {
            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun loadMoreItems() {
                // The flag is set before the request so the listener asks for no further page
                // until listPackages or onError clears it.
                isLoading = true
                page += 1
                presenter!!.getPackages(page)
            }
        })
    }

    // Lista recebida de Packages
    var adapter: PackageStockAdmAdapter? = null
    private var rvLayoutManager: LinearLayoutManager? = null

    override fun listPackages(packages: List<Package>, reset: Boolean) {
        empty_container.gone()
        recycler_view_packages.visible()
        isLoading = false
        // A page shorter than the requested 15 marks the end. With 15 items scrolling goes on, and
        // with 9 items no further page is requested.
        isLastPage = packages.size < 15

        // Filtered results pass reset as true and replace the list, while plain page loads go to
        // the existing adapter's update.
        if (adapter == null || reset) {
            adapter = PackageStockAdmAdapter(packages, presenter!!)
            recycler_view_packages.layoutManager = rvLayoutManager
            recycler_view_packages.adapter = adapter

        } else {
            adapter?.update(packages)
        }

        swipe_container_packages.isRefreshing = false
        loading.invisible()
    }

    // Lista vazia
    override fun onEmptyPackages() {
        loading.invisible()
        swipe_container_packages.isRefreshing = false

        // The message tells an empty stock apart from a search that found nothing.
        if (edt_search_packages.text.isEmpty()) {
            empty_container.findViewById<TextView>(R.id.text_empty).text =
                    stringResource(R.string.empty_packages)
        } else {
            empty_container.findViewById<TextView>(R.id.text_empty).text =
                    stringResource(R.string.search_not_found)
        }

        empty_container.visible()
        recycler_view_packages.gone()
    }

    override fun onError() {
        // Only a failed scroll load undoes its page step. If loadMoreItems raised page to 3 and
        // that request fails, page returns to 2, so the next scroll asks for page 3 again.
        if (isLoading && page > 1) page -= 1
        isLoading = false
        loading.invisible()
        swipe_container_packages.isRefreshing = false
        toastbottom(stringResource(R.string.error_has_occurred),
                stock_adm_packages_layout_parent)
    }

    override fun failedUpdatePackage() {
        // Both update outcomes request the current page again before showing their message.
        loading.visible()
        presenter!!.getPackages(page)
        toastbottom(stringResource(R.string.error_update_package),
                stock_adm_packages_layout_parent)
    }

    override fun updateSucess() {
        loading.visible()
        presenter!!.getPackages(page)

        Handler().postDelayed({ toast(stringResource(R.string.updated_package)) }, 1000)
    }

    override fun scanFailed() {
        loading.invisible()
        toastbottom(stringResource(R.string.could_not_read_barcode),
                stock_adm_packages_layout_parent)
    }

    override fun changeViewScan(myScanner: android.view.View?) {
        if (myScanner != null) {
            // A non-null view, such as a scanner, replaces the whole screen, and null restores the
            // view inflated in onCreate.
            setContentView(myScanner)
        } else {
            setContentView(view)
        }
    }

    // Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

}
