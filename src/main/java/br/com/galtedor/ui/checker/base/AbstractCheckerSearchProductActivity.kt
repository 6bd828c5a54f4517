/*
 * Runs a product search screen for a checker flow, in which the user finds products, picks them
 * into a shared list and then finalizes. Subclasses supply the search, the duplicate check, the
 * finalize action and the texts. Results from a paged adapter and a mandatory-products adapter are
 * shown together in one list. Both adapters append to selectedProducts, and that list drives the
 * count title, the see-products icon and the finalize button. A load-state listener on the paged
 * adapter decides between the list and the empty view, and it hides the loading indicator.
 */
package br.com.galtedor.ui.checker.base

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.base.adapter.LoaderStateAdapter
import br.com.galtedor.ui.checker.base.adapter.ProductNotFoundLoadPagedAdapter
import br.com.galtedor.ui.checker.base.adapter.ResumeSelectedNotFoundProductAdapter
import br.com.galtedor.ui.checker.checkerGate.checkerGateProducts.adapter.CheckerGateMandatoryProductsAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_abstract_checker_search_product.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class AbstractCheckerSearchProductActivity : BaseActivity() {
    /**
     * Paged search results; its retry is wired to the footer loader, and its load states switch
     * the screen between the list and the empty view.
     */
    var adapter: ProductNotFoundLoadPagedAdapter? = null
        private set
    var loaderStatedAdapter: LoaderStateAdapter? = null
        private set
    /**
     * Products the subclass marks as mandatory; isAbleToShowFinalizeButton requires every one of
     * them to be selected.
     */
    protected var mandatoryProductsAdapter: CheckerGateMandatoryProductsAdapter? = null
        private set
    /**
     * Pending debounced search; it is cancelled each time new text of four or more characters
     * arrives, so only the last one runs.
     */
    private var queryTextChangedJob: Job? = null
    abstract val messageOnGetOutByBackButton: String
    abstract val searchViewHint: String
    /**
     * In this class it is set true when the query is cleared and false on submit; while true, the
     * "no products" toast is suppressed.
     */
    var userClickClearIcon = false
    /**
     * Shared selection list, appended by both adapters and edited in place by the summary dialog;
     * additions here do not check for duplicates.
     */
    val selectedProducts = ArrayList<ProductNotFound>()
    private var calcDialogValue = BigDecimal.ZERO

    /**
     * Handed to both adapters as verifyProductAlreadyIn.
     */
    abstract fun checkProductAlreadyAdded(product: ProductNotFound): Boolean

    abstract fun onFinalizeConference()
    /**
     * Receives the raw query on submit, or after the debounce once the text is longer than three
     * characters.
     */
    abstract fun searchProducts(query: String)
    open fun onGetOutByBackButton() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    /**
     * Listeners are set before the adapters exist; they read the adapter fields only when clicked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abstract_checker_search_product)
        configureToolbar(true)
        setupListeners()
        setupSearchView()
        setupAdapters()
        setupCompanyColor()
        setupHeader()
    }

    private fun setupListeners() {
        buttonCheckerAbstractFinalize.setOnClickListener {
            // Only a negative quantity blocks finalizing here; the list scrolls toward that
            // product and a toast asks for a quantity.
            val productWithInvalidQuantity = checkIfHasProductWithNoQtd()
            if (productWithInvalidQuantity != null) {
                updateAdapterPositionByProduct(productWithInvalidQuantity)
                toast("Insira a quantidade")
                return@setOnClickListener
            }

            // Empty subtitle, so the confirm dialog hides its subtitle view.
            showConfirmDialog(getString(R.string.stacker_confirm_dialog_text), "") {
                onFinalizeConference()
            }
        }

        imageViewCheckerAbstractSeeProducts.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val productWithInvalidQuantity = checkIfHasProductWithNoQtd()
                if (productWithInvalidQuantity != null) {
                    updateAdapterPositionByProduct(productWithInvalidQuantity)
                    toast("Insira a quantidade")
                    return
                }
                showDialogSelectedNotFoundProducts()
            }
        })

        // Leaving through the toolbar arrow always asks first; the subclass text is shown as the
        // subtitle.
        toolbarAbstract.findViewById<Toolbar>(R.id.toolbar_app).setNavigationOnClickListener {
            showConfirmDialog(
                getString(R.string.checker_common_toast_get_out_are_you_sure),
                messageOnGetOutByBackButton,
            ) {
                onGetOutByBackButton()
            }
        }

        layoutHeaderCheckerAbstract.findViewById<Button>(R.id.bt_calculator).setOnClickListener {
            openCalculator(calcDialogValue)
        }
    }

    /**
     * Returns false on an empty selection. Otherwise every mandatory product must match a selected
     * one by product_id and isBoxType; for example, a mandatory box of A with only a unit of A
     * selected gives false. A missing adapter or list gives true.
     */
    internal fun isAbleToShowFinalizeButton(): Boolean {
        val mandatoryProducts = mandatoryProductsAdapter?.mandatoryProducts
        return if (selectedProducts.isEmpty()) {
            false
        } else {
            mandatoryProducts?.let {
                // Inside any, it is the selected product and item is the mandatory one.
                it.all { item -> selectedProducts.any { item.product_id == it.product_id && item.isBoxType == it.isBoxType } }
            } ?: true
        }
    }

    private fun setupAdapters() {
        // Both adapters get identical callbacks, so a pick from either list updates the same state
        // in the same order.
        mandatoryProductsAdapter =
            CheckerGateMandatoryProductsAdapter(object : ProductNotFoundLoadPagedAdapter.OnSelectProductClick {
                override fun onAddButtonClick(product: ProductNotFound) {
                    selectedProducts.add(product)
                    showOrHideSeeProductsButton()
                    showOrHideFinalizeButton(isAbleToShowFinalizeButton())
                    updateQuantityTitle()
                }

                override fun verifyProductAlreadyIn(product: ProductNotFound): Boolean {
                    return checkProductAlreadyAdded(product)
                }
            })

        adapter = ProductNotFoundLoadPagedAdapter(object : ProductNotFoundLoadPagedAdapter.OnSelectProductClick {
            override fun onAddButtonClick(product: ProductNotFound) {
                selectedProducts.add(product)
                showOrHideSeeProductsButton()
                showOrHideFinalizeButton(isAbleToShowFinalizeButton())
                updateQuantityTitle()
            }

            override fun verifyProductAlreadyIn(product: ProductNotFound): Boolean {
                return checkProductAlreadyAdded(product)
            }
        })

        ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build()
        // Paged results come first, mandatory products after them, in one RecyclerView.
        val concatAdapter = ConcatAdapter(adapter, mandatoryProductsAdapter)
        recyclerViewCheckerAbstractProducts.adapter = concatAdapter

        // The footer retry calls the paged adapter directly, so this must run after adapter is
        // created.
        loaderStatedAdapter = LoaderStateAdapter {
            adapter!!.retry()
        }

        // Runs on every load-state change of the paged adapter; the loading indicator is hidden at
        // the end of every branch except a refresh still loading.
        adapter?.addLoadStateListener { loadState ->
            adapter?.let { adapter ->
                if (loadState.source.refresh is LoadState.Loading) {
                    // Leaves the indicator showing until the refresh settles.
                    return@let
                } else if (loadState.source.refresh is LoadState.NotLoading &&
                    loadState.append.endOfPaginationReached &&
                    adapter.itemCount < 1 &&
                    mandatoryProductsAdapter?.hasProducts() == false
                ) {
                    // A cleared query also ends in an empty result; the flag keeps that case
                    // silent.
                    if (!userClickClearIcon) {
                        toast(getString(R.string.checker_common_no_new_products_for_this_search, ))
                    }

                    // The title stays visible if anything is already selected, even when the
                    // search found nothing.
                    if (selectedProducts.isEmpty() && mandatoryProductsAdapter?.hasProducts() == false) {
                        showOrHideSelectProductQuantityTitle(false)
                    }

                    hideRecyclerShowEmptyInfo()
                } else if (adapter.itemCount >= 1 || mandatoryProductsAdapter?.hasProducts() == true) {
                    showOrHideSelectProductQuantityTitle(true)
                    updateQuantityTitle()

                    showRecyclerHideEmptyInfo()
                    // Posted so the scroll runs after the list has laid out the new items.
                    recyclerViewCheckerAbstractProducts.post {
                        recyclerViewCheckerAbstractProducts.smoothScrollToPosition(
                            0,
                        )
                    }
                }

                // Also reached when refresh ends in an error or results are still pending, with
                // the views left as they were.
                hideLoadingDialog()
            }
        }
    }

    /**
     * Shows the list and the title right away, even before any search, because mandatory products
     * always count as content.
     */
    open fun updateMandatoryProducts(data: List<ProductNotFound>) {
        mandatoryProductsAdapter?.updateProducts(data)
        showOrHideSelectProductQuantityTitle(true)
        updateQuantityTitle()
        showRecyclerHideEmptyInfo()
        imageViewCheckerAbstractEmpty.gone()
        textViewCheckerAbstractEmpty.gone()
    }

    private fun setupSearchView() {
        searchViewCheckerAbstractSearch.findViewById<EditText>(R.id.search_src_text).apply {
            setTextColor(ContextCompat.getColor(this@AbstractCheckerSearchProductActivity, R.color.black))
            setHintTextColor(ContextCompat.getColor(this@AbstractCheckerSearchProductActivity, R.color.black_alpha_20))
            hint = searchViewHint
        }

        // DONE makes the keyboard action submit the query.
        searchViewCheckerAbstractSearch.imeOptions = EditorInfo.IME_ACTION_DONE
        searchViewCheckerAbstractSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // An empty submit does not search and does not change userClickClearIcon, but it
                // still closes the keyboard.
                if (query != "") {
                    showLoadingDialog()
                    userClickClearIcon = false
                    searchProducts(query)
                }
                searchViewCheckerAbstractSearch.hideKeyboard()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing empties the paged list inside a coroutine because submitData suspends;
                // items with zero or negative quantity are pruned only after that.
                if (newText == "") {
                    lifecycleScope.launch {
                        userClickClearIcon = true
                        adapter?.submitData(PagingData.empty())
                        updateProductsWithNoQtdUiState()
                    }

                    // With no selection and no mandatory products the screen falls back to the
                    // empty view at once; otherwise only the count is refreshed.
                    if (selectedProducts.isEmpty() && mandatoryProductsAdapter?.hasProducts() != true) {
                        showOrHideSelectProductQuantityTitle(false)
                        hideRecyclerShowEmptyInfo()
                        return true
                    } else {
                        updateQuantityTitle()
                    }
                } else if (newText.length > 3) {
                    // Debounce typing before searching
                    queryTextChangedJob?.cancel()
                    // Texts of one to three characters skip this branch and trigger no search. For
                    // example, typing "abcd" waits 300 ms and then searches; typing "abcde" within
                    // that time cancels the first search.
                    queryTextChangedJob = lifecycleScope.launch(Dispatchers.Main) {
                        delay(300)
                        searchProducts(newText)
                        showLoadingDialog()
                    }

                    // Returning false leaves the SearchView to apply its default handling of the
                    // change.
                    return false
                }

                return true
            }
        })
    }

    private fun setupCompanyColor() {
        viewCheckerAbstractContainer.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        buttonCheckerAbstractFinalize.setBackgroundColor(resources.getColor(R.color.colorPrimary))
    }

    /**
     * The token and code come from the current order; with no order, the whole header is hidden. A
     * null or empty vehicle name shows a fallback string.
     */
    private fun setupHeader() {
        if (ApplicationSingleton.order != null) {
            stall_token_blind.text = ApplicationSingleton.order?.token
            stall_name_blind.text = ApplicationSingleton.order?.code
        } else {
            layoutHeaderCheckerAbstract.gone()
        }

        if (ApplicationSingleton.load?.vehicle_name.isNullOrEmpty()) {
            stall_vehicle_blind.text = stringResource(R.string.no_number_prefix)
        } else {
            stall_vehicle_blind.text = ApplicationSingleton.load!!.vehicle_name
        }
    }

    /**
     * Locks on the activity instance while the selection is pruned and the title and button are
     * refreshed.
     */
    @Synchronized
    protected fun updateProductsWithNoQtdUiState() {
        removeProductWithNoQtd()
        updateQuantityTitle()
        showOrHideFinalizeButton(isAbleToShowFinalizeButton())
    }

    protected fun updateQuantityTitle() {
        val productsCount = selectedProducts.size

        // Pads single digits to two places: 5 becomes "05", 12 stays "12", and 0 stays "0".
        val countWithSeparator = "${if (productsCount in 1..9) "0" else ""}$productsCount"
        val productTypeString = getString(R.string.checker_common_product_quantity_product_title, countWithSeparator)
        val spannableString = SpannableString(productTypeString).apply {
            // Enlarges the first four characters of the formatted string by 1.5 times.
            setSpan(RelativeSizeSpan(1.5f), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        textViewCheckerAbstractCountProducts.text = spannableString
    }

    /**
     * Drops every selected item whose quantity is zero or negative; for example, quantities 2, 0
     * and -1 leave only the 2.
     */
    private fun removeProductWithNoQtd() {
        selectedProducts.filter { it.quantity <= 0 }
            .toSet()
            .run {
                selectedProducts.removeAll(this)
            }
    }

    private fun hideRecyclerShowEmptyInfo() {
        imageViewCheckerAbstractEmpty.visibility = View.VISIBLE
        textViewCheckerAbstractEmpty.visibility = View.VISIBLE
        recyclerViewCheckerAbstractProducts.visibility = View.GONE
    }

    /**
     * Scrolls only within the paged results, using the position the adapter reports for the
     * product.
     */
    private fun updateAdapterPositionByProduct(product: ProductNotFound) {
        adapter?.let { adapter ->
            val position =
                adapter.getProductPosition(product)
            recyclerViewCheckerAbstractProducts.smoothScrollToPosition(position)
        }
    }

    /**
     * Returns the first selected product with a negative quantity, or null; a quantity of zero
     * passes this check.
     */
    private fun checkIfHasProductWithNoQtd(): ProductNotFound? {
        return selectedProducts.find { it.quantity < 0 }
    }

    private fun showRecyclerHideEmptyInfo() {
        imageViewCheckerAbstractEmpty.gone()
        textViewCheckerAbstractEmpty.gone()
        recyclerViewCheckerAbstractProducts.visible()
    }

    /**
     * Lists the current selection in a dialog that cannot be cancelled from outside; it closes
     * through the close text or when the last item is deleted.
     */
    fun showDialogSelectedNotFoundProducts() {
        val alertDialog = AlertDialog.Builder(this).create()
        val alertLayout = layoutInflater.inflate(R.layout.view_checker_product_not_found, null)
        val textViewClose = alertLayout.findViewById<TextView>(R.id.textViewClose)
        val recyclerViewProducts = alertLayout.findViewById<RecyclerView>(R.id.recyclerViewProducts)

        textViewClose.setOnClickListener { alertDialog.dismiss() }

        // The dialog adapter gets selectedProducts itself, so removing from that list and
        // notifying is enough to refresh it.
        recyclerViewProducts.adapter = ResumeSelectedNotFoundProductAdapter(
            selectedProducts,
            object :
                ResumeSelectedNotFoundProductAdapter.OnResumeSelectedProductClick {
                override fun deleteProduct(product: ProductNotFound) {
                    showConfirmDialog(
                        getString(R.string.atention_uppercase),
                        getString(R.string.checker_common_are_you_really_want_delete),
                    ) {
                        selectedProducts.remove(product)
                        (recyclerViewProducts.adapter as ResumeSelectedNotFoundProductAdapter).notifyDataSetChanged()
                        // adapter here is the activity's paged adapter, not the dialog's; its mark
                        // for the product is cleared so it can be picked again.
                        adapter?.removeCheckOfProduct(product)
                        updateQuantityTitle()
                        showOrHideFinalizeButton(isAbleToShowFinalizeButton())

                        // Once nothing is left, the see-products icon is hidden and the empty
                        // dialog is closed.
                        if (selectedProducts.size == 0) {
                            showOrHideSeeProductsButton()
                            alertDialog.dismiss()
                        }
                    }
                }
            },
        )

        alertDialog.setView(alertLayout)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Builds a non-cancellable confirm dialog; the callback runs only on confirm.
     */
    private fun showConfirmDialog(
        title: String,
        subtitle: String,
        callBack: () -> Unit,
    ) {
        val alertDialog = AlertDialog.Builder(this).create()
        val alertLayout = layoutInflater.inflate(R.layout.dialog_confirmation_checker_search_product, null)
        val textViewTitle = alertLayout.findViewById<TextView>(R.id.title)
        val textViewSubTitle = alertLayout.findViewById<TextView>(R.id.textViewSubTitle)
        val buttonConfirm = alertLayout.findViewById<Button>(R.id.buttonConfirm)
        val buttonClose = alertLayout.findViewById<Button>(R.id.buttonClose)

        alertDialog.setView(alertLayout)
        alertDialog.setCancelable(false)
        buttonConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        textViewTitle.text = title
        textViewTitle.typeface = Typeface.DEFAULT_BOLD

        // An empty subtitle hides its view instead of leaving a blank line.
        if (subtitle.isEmpty()) {
            textViewSubTitle.gone()
        } else {
            textViewSubTitle.text = subtitle
        }

        // The dialog is dismissed before the callback, so an action that finishes the activity
        // does not leave it showing.
        buttonConfirm.setOnClickListener {
            alertDialog.dismiss()
            callBack.invoke()
        }

        buttonClose.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    /**
     * Title visibility also re-checks the see-products icon, which depends only on whether
     * anything is selected.
     */
    protected fun showOrHideSelectProductQuantityTitle(show: Boolean) {
        viewCheckerAbstractContainer.visibleOrGone(show)
        textViewCheckerAbstractCountProducts.visibleOrGone(show)
        showOrHideSeeProductsButton()
    }

    protected fun showOrHideSeeProductsButton() {
        imageViewCheckerAbstractSeeProducts.visibleOrGone(selectedProducts.isNotEmpty())
    }

    protected fun showOrHideFinalizeButton(show: Boolean) {
        buttonCheckerAbstractFinalize.visibleOrGone(show)
    }

    protected fun showLoadingDialog() {
        loading.visible()
    }

    protected fun hideLoadingDialog() {
        loading.gone()
    }

    /**
     * Returning true makes the logoff menu show in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }
}
