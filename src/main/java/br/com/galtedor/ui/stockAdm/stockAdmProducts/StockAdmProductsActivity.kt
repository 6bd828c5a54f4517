/*
 * Shows a paged, searchable list of stock products and a full-screen dialog for editing one. A
 * presenter does every fetch, and the callbacks here receive its results. Startup loads packages
 * first and then products, so the list adapter gets the package list. A refresh, a cleared search
 * or a successful update rebuilds the adapter from page 1. Editing runs a fixed chain: the item
 * click stores the product, then fragilities, lines, families and groups are fetched one after
 * another, each callback storing its list and asking for the next, and only the last step opens
 * the dialog.
 */
package br.com.galtedor.ui.stockAdm.stockAdmProducts

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Fragility
import br.com.galtedor.models.Package
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductFamily
import br.com.galtedor.models.ProductGroup
import br.com.galtedor.models.ProductLines
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.stockAdm.stockAdmProducts.adapters.ProductStockAdmProductsAdapter
import br.com.galtedor.utils.PaginationScrollListener
import kotlinx.android.synthetic.main.activity_stock_adm_products.*

class StockAdmProductsActivity : BaseActivity(), StockAdmProductsContract.View {

    // Assigned in onCreate before any listener is attached; every listener and callback here
    // routes its requests through it.
    lateinit var presenter: StockAdmProductsContract.Presenter
        private set
    var adapter: ProductStockAdmProductsAdapter? = null
    private var rvLayoutManager: LinearLayoutManager? = null

    // Read by the scroll listener to hold back further page loads. Set in loadMoreItems, cleared
    // when products arrive or a request fails.
    var isLoading = false
    // Set by listProducts when a batch holds fewer than 15 products, which stops the scroll
    // listener from asking for more.
    var isLastPage = false
    // The root inflated in onCreate, kept so changeViewScan can put the list layout back after a
    // scan screen replaced it.
    lateinit var view: View
    // Last page requested, counted from 1.
    private var page = 1
    // Product chosen for editing. It and the packages list just below are set by the item click,
    // then read later by the dialog and its confirm button.
    private var mProduct: Product? = null
    // Packages from the startup fetch, handed to each new list adapter. If this is still null, the
    // adapter gets an empty list.
    private var listPackages: List<Package>? = null
    private var packages: List<Package>? = null
    // Option lists for the edit dialog's spinners, each filled by one step of the fetch chain.
    private var fragilities: List<Fragility>? = null
    private var productGroup: List<ProductGroup>? = null
    private var productLines: List<ProductLines>? = null
    private var productFamilies: List<ProductFamily>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated by hand so the same root can be passed back to setContentView after a scan.
        view = View.inflate(this, R.layout.activity_stock_adm_products, null)
        setContentView(view)
        configureToolbar(true)
        // Pans the window so the focused field stays visible instead of resizing the layout.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        presenter = StockAdmProductsPresenter(this, this, application, this)

        // The spinner is hidden again by listProducts, onEmptyProducts, onError or
        // onEmptyPackages.
        loading.visible()
        presenter.getPackages()

        btn_bar_code_products.setOnClickListener {
            presenter.scan()
        }

        // Refresh resets to page 1 and refetches both packages and the first page. Clearing the
        // search text happens while the refresh indicator is on, so the watcher below skips its
        // own reload.
        swipe_container_products_stockadm.setOnRefreshListener {
            page = 1
            presenter.getPackages()
            edt_search_products.setText("")
            adapter = null
            presenter.getProducts(1)
        }

        edt_search_products.addTextChangedListener(
            object : TextWatcher{
                    private val reloadHandler = Handler(mainLooper)

                    override fun afterTextChanged(s: Editable?) {
                        // Drops any reload still pending from an earlier keystroke, so several
                        // clears within one second cause one reload.
                        reloadHandler.removeCallbacksAndMessages(null)
                        // Text changes made during a pull-to-refresh are ignored, because the
                        // refresh already reloads page 1.
                        if(!swipe_container_products_stockadm.isRefreshing) {
                            // A blank query waits one second before rebuilding the full list from
                            // page 1. A non-blank query is sent at once, with no delay.
                            if (s.toString().isBlank() || s.toString().isEmpty()) {
                                reloadHandler.postDelayed({
                                    adapter = null
                                    page = 1
                                    presenter.getProducts(1)

                                },1000)

                            }else{
                                presenter.getProductsFiltered(s.toString(), false)

                            }
                        }

                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })

        rvLayoutManager = LinearLayoutManager(this)
        view_products.addOnScrollListener(object :
            PaginationScrollListener(rvLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@StockAdmProductsActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@StockAdmProductsActivity.isLoading
            }

            override fun loadMoreItems() {
                isLoading = true
                // page is advanced before the request, so the first scroll load asks for page 2.
                // A refresh or a cleared search sets it back to 1.
                page++

                if(edt_search_products.text.toString().isNotEmpty()){
                    // While a search is active, further pages come from the filtered call with the
                    // current text. page is not passed to it.
                    presenter.getProductsFiltered(edt_search_products.text.toString())
                }else {
                    presenter.getProducts(page)
                }
            }
        })

    }

    // Starts the chain that gathers the dialog's option lists. The loading spinner stays up until
    // listProductGroups opens the dialog.
    override fun onItemClickEdit(product: Product, packages: List<Package>) {
        loading.visible()
        mProduct = product
        this.packages = packages
        presenter.getFragilities()
    }

    override fun listFragilities(fragilities: List<Fragility>) {
        this.fragilities = fragilities
        presenter.getProductLines()
    }

    override fun listProductLines(list: List<ProductLines>) {
        productLines = list
        presenter.getProductFamilies()
    }

    override fun listProductFamilies(list: List<ProductFamily>) {
        productFamilies = list
        presenter.getProductGroups()
    }

    // Last step of the chain: every option list is now stored, so the dialog can fill its
    // spinners.
    override fun listProductGroups(list: List<ProductGroup>) {
        productGroup = list
        loading.gone()
        showDialogEditProduct()
    }

    // Builds a non-cancelable dialog that shows the stored product with each spinner preselected
    // on its current id. Confirm writes the fields back into that same Product object and sends it
    // to the presenter.
    private fun showDialogEditProduct() {
        val build = AlertDialog.Builder(this)
        val dialog = build.create()
        val view = layoutInflater.inflate(R.layout.dialog_edit_product_adm_stock, null)


        val edtName = view.findViewById<EditText>(R.id.edt_name)
        val edtAddress = view.findViewById<EditText>(R.id.edt_address)
        val spnGroup = view.findViewById<Spinner>(R.id.spnProductGroup)
        val spnFragility = view.findViewById<Spinner>(R.id.spnProductFragility)
        val spnLines = view.findViewById<Spinner>(R.id.spnProductLines)
        val spnFamilies = view.findViewById<Spinner>(R.id.spnProductFamilies)
        val edtEan = view.findViewById<EditText>(R.id.edt_ean)
        val edtIntegration = view.findViewById<EditText>(R.id.edt_id_erp)

        val spnPackage = view.findViewById<Spinner>(R.id.spnPackageProducts)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirmEditProducts)

        dialog.setView(view)
        dialog.setCancelable(false)

        // Fields and spinner adapters are set only when a product is stored. Otherwise the dialog
        // opens with empty fields and spinners that have no adapter.
        mProduct?.let { product ->
            edtName.setText(product.name)
            edtAddress.setText(product.address)

            val groupSpinnerAdapter = ArrayAdapter(
                this,
                R.layout.spinner_item_package_product,
                productGroup?.toMutableList() ?: mutableListOf()
            )

            spnGroup.adapter = groupSpinnerAdapter

            // The preselection finds the first group whose id matches and takes its index. For
            // example, product_group_id 7 with group ids [3, 7, 9] gives 1. With no match,
            // firstOrNull is null and indexOf gives -1.
            val spnGroupPos = productGroup?.indexOf(productGroup?.firstOrNull { it?.id == product.product_group_id })
            spnGroup.setSelection(spnGroupPos ?: -1)

            val fragilitiesAdapter = ArrayAdapter(
                this,
                R.layout.spinner_item_package_product,
                fragilities?.toMutableList() ?: mutableListOf()
            )

            spnFragility.adapter = fragilitiesAdapter

            val spnFragilityPos = fragilities?.indexOf(fragilities?.firstOrNull { it?.id == product.fragility_id })
            spnFragility.setSelection(spnFragilityPos ?: -1)

            val prodLinesAdapter = ArrayAdapter(
                this,
                R.layout.spinner_item_package_product,
                productLines?.toMutableList() ?: mutableListOf()
            )

            spnLines.adapter = prodLinesAdapter

            val spnLinesPos = productLines?.indexOf(productLines?.firstOrNull { it?.id == product.product_line_id })
            spnLines.setSelection(spnLinesPos ?: -1)

            val prodFamiliesAdapter = ArrayAdapter(
                this,
                R.layout.spinner_item_package_product,
                productFamilies?.toMutableList() ?: mutableListOf()
            )
            spnFamilies.adapter = prodFamiliesAdapter

            val spnFamiliesPos = productFamilies?.indexOf(productFamilies?.firstOrNull { it?.id == product.product_family_id })
            spnFamilies.setSelection(spnFamiliesPos ?: -1)

            edtEan.setText(product.ean)
            // A null integration_id leaves the field empty.
            edtIntegration.setText(product.integration_id)

            val packageAdapter = ArrayAdapter(
                this,
                R.layout.spinner_item_package_product,
                packages?.toMutableList() ?: mutableListOf()
            )
            spnPackage.adapter = packageAdapter

            // Same lookup as the other spinners. Here the elements are used without a safe call.
            val pos = packages?.indexOf(packages?.firstOrNull { it.id == product.package_id})
            spnPackage.setSelection(pos ?: -1)
        }

        btnCancel.setOnClickListener{ dialog.dismiss() }

        btnConfirm.setOnClickListener{
            mProduct?.let { product ->
                product.name = edtName.text.toString()
                product.address = edtAddress.text.toString()
                product.product_group_id = (spnGroup.selectedItem as ProductGroup?)?.id
                product.fragility_id = (spnFragility.selectedItem as Fragility?)?.id
                product.product_family_id = (spnFamilies.selectedItem as ProductFamily?)?.id
                product.product_line_id  = (spnLines.selectedItem as ProductLines?)?.id
                product.product_family_id  = (spnFamilies.selectedItem as ProductFamily?)?.id
                product.ean = edtEan.text.toString()
                product.integration_id = edtIntegration.text.toString()
                // Like the other spinners, a missing selection gives a null id.
                product.package_id  = (spnPackage.selectedItem as Package?)?.id
                loading.visible()

                // The dialog closes right away. The outcome arrives through updateSucess or
                // updateFailed, and both reload products.
                presenter.updateProduct(product)
                dialog.dismiss()
            }
        }

        // Copies the dialog window's current attributes and widens them to fill the screen in both
        // directions.
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT

        dialog.show()
        // Applied after show, once the dialog's window exists with its own attributes, so the
        // full-screen size is kept.
        dialog.window!!.attributes = params
    }

    // Handles every product batch, whether a normal page or a search result.
    override fun listProducts(products: List<Product>, reload: Boolean) {
        empty_container.gone()
        view_products.visible()

        isLoading = false
        // A batch size below 15 is taken as the end. For example, 15 items allow another scroll
        // load, and 7 items mark the last page.
        isLastPage = products.size < 15

        // A null adapter means a fresh start, such as a first load, a refresh, a cleared search or
        // a finished update. Otherwise the batch goes to the existing adapter's update.
        if(adapter == null || reload) {
            adapter = ProductStockAdmProductsAdapter(
                products,
                this,
                listPackages ?: emptyList(),
                presenter
            )
            view_products.layoutManager = rvLayoutManager
            view_products.adapter = adapter
        } else {
            adapter!!.update(products)
        }

        swipe_container_products_stockadm.setRefreshing(false)
        loading.gone()

    }

    // The message depends on the search box: an empty box means no products at all, and any text
    // means the search found nothing.
    override fun onEmptyProducts() {
        loading.invisible()
        swipe_container_products_stockadm.setRefreshing(false)
        if(edt_search_products.text.length == 0) {
            empty_container.findViewById<TextView>(R.id.text_empty).text =
                        stringResource(R.string.empty_products)
        }else{
            empty_container.findViewById<TextView>(R.id.text_empty).text =
                stringResource(R.string.search_not_found)
        }
        empty_container.visible()
        view_products.gone()
    }

    // Undoes the increment from loadMoreItems so the next scroll asks for the same page again. For
    // example, a failed load of page 3 sets page back to 2, and the next scroll requests 3.
    override fun onError() {
        if (isLoading && page > 1) page -= 1
        isLoading = false
        loading.invisible()
        swipe_container_products_stockadm.setRefreshing(false)
        toastbottom(stringResource(R.string.error_has_occurred), stock_adm_products_layout_parent)
    }

    // The first product request waits for packages, so the adapter built in listProducts receives
    // them.
    override fun listPackages(packages: List<Package>) {
        listPackages = packages
        presenter.getProducts(page)
    }

    // A missing package list doesn't block the products, which are still requested. The adapter
    // then gets whatever listPackages holds, or an empty list.
    override fun onEmptyPackages() {
        loading.invisible()
        toastbottom(stringResource(R.string.error_retrieve_product_packages), stock_adm_products_layout_parent)
        presenter.getProducts(page)
    }

    // Reloads the current page into the existing adapter. The loading spinner is cleared when that
    // request answers.
    override fun updateFailed() {
        loading.visible()
        presenter.getProducts(page)
        toastbottom(stringResource(R.string.error_update_product), stock_adm_products_layout_parent)
    }

    override fun updateSucess() {
        loading.visible()
        // A successful update rebuilds the adapter from page 1, reloaded. The confirmation toast
        // waits one second so it appears after the reload starts.
        adapter = null
        page = 1
        presenter.getProducts(page)
        Handler().postDelayed({
            toast(stringResource(R.string.updated_product_package))
        }, 1000)
    }

    override fun scanFailed() {
        loading.invisible()
        toastbottom(stringResource(R.string.could_not_read_barcode), stock_adm_products_layout_parent)
    }

    // A non-null view replaces the screen, as the scan screen. Null restores the list root kept in
    // onCreate. Scanned text is put in the search box, which starts a filtered search through the
    // watcher.
    override fun changeViewScan(view: View?, textSearch: String) {
        if(view == null) {
            setContentView(this.view)
            if (textSearch.isNotEmpty()) edt_search_products.setText(textSearch)
        }else{
            setContentView(view)
        }
    }

    // Adds the logoff menu to the toolbar.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }
}
