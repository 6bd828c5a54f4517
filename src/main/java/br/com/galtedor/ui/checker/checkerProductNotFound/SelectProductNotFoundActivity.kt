/*
 * Lets the user search for products and pick those not found during a conference check, keeping
 * the picks in selectedProducts. On creation it first reloads any earlier picks from
 * ApplicationSingleton.checkerProductsNotFound, then wires a presenter whose anonymous view feeds
 * paged search results into the adapter. Finalizing writes the selection back to that shared field
 * and closes the screen. Leaving by the back button instead replaces the shared field with an
 * empty list.
 */
package br.com.galtedor.ui.checker.checkerProductNotFound

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import br.com.galtedor.R
import br.com.galtedor.ext.toast
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.checker.base.AbstractCheckerSearchProductActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.coroutines.launch

class SelectProductNotFoundActivity : AbstractCheckerSearchProductActivity() {

    private var presenter: SelectProductNotFoundContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The earlier picks are restored before the presenter exists, so the title, finalize
        // button and see-products button reflect them before any search runs.
        checkInitialState()
        setupPresenter()
    }

    private fun checkInitialState() {
        ApplicationSingleton.checkerProductsNotFound?.let {
            selectedProducts.addAll(it)
            showOrHideSelectProductQuantityTitle(true)
            updateQuantityTitle()
            showOrHideFinalizeButton(true)
            showOrHideSeeProductsButton() // Caso tenha produtos pré carregados
        }
    }

    private fun setupPresenter() {
        presenter = SelectProductNotFoundPresenter(
            application,
            object : SelectProductNotFoundContract.View {
                override fun searchProductsResponse(data: PagingData<ProductNotFound>) {
                    updateProductsWithNoQtdUiState()
                    // submitData is a suspending call, so it runs in a coroutine tied to this
                    // activity's lifecycle rather than directly in the callback.
                    lifecycleScope.launch {
                        adapter?.withLoadStateFooter(loaderStatedAdapter!!)
                        adapter?.submitData(data)
                    }
                }

                override fun errorOnSearchProducts() {
                    hideLoadingDialog()
                    this@SelectProductNotFoundActivity.toast(getString(R.string.error_has_occurred))
                }
            }
        )
    }

    /**
     * A warning is produced only when something is selected; otherwise the message is an empty
     * string.
     */
    override val messageOnGetOutByBackButton: String get() =
        if (selectedProducts.isNotEmpty()) {
            getString(R.string.checker_common_toast_selected_products_will_be_lost)
        } else ""

    override fun onGetOutByBackButton() {
        // Discards the shared selection so that no picks are carried into the next opening of this
        // screen.
        ApplicationSingleton.checkerProductsNotFound = emptyList()
        super.onGetOutByBackButton()
    }

    override fun onFinalizeConference() {
        // Stores the current selection where checkInitialState reads it the next time the screen
        // opens.
        ApplicationSingleton.checkerProductsNotFound = selectedProducts
        toast(
            getString(R.string.checker_common_toast_products_not_found_added_successfully)
        )
        finish()
    }

    /**
     * Rejects a product in two stages, showing a different toast for each: first when it already
     * matches the current selection on name, box flag and product_id; then when it matches a
     * product under conference, comparing that product's id with product_id converted to Long.
     */
    override fun checkProductAlreadyAdded(product: ProductNotFound): Boolean {
        selectedProducts.forEach {
            if (it.name == product.name && it.isBoxType == product.isBoxType &&
                it.product_id == product.product_id
            ) {
                toast(getString(R.string.checker_product_already_in_the_list))
                return true
            }
        }

        ApplicationSingleton.productsUnderConference?.forEach {
            if (it.name == product.name && it.box == product.isBoxType &&
                it.id == product.product_id?.toLong()
            ) {
                toast(getString(R.string.checker_product_already_listed))
                return true
            }
        }

        return false
    }

    override fun searchProducts(query: String) {
        presenter?.searchProducts(query)
    }

    override val searchViewHint: String get() = "Pesquisar por código ou nome"
}
