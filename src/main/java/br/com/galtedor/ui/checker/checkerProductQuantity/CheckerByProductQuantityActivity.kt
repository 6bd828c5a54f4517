/*
 * Runs a product-quantity check screen. The user searches for products and adds them to a selected
 * list kept by the base activity, then submits that list for verification. Searches and
 * submissions go to a presenter built in onCreate, and results come back through an anonymous View
 * object that fills the paging adapter, shows toasts or dialogs, or closes the screen. A failed
 * check with attempts left marks each selected product right or wrong and lets the user retry;
 * with no attempts left, a blocking dialog ends the screen.
 */
package br.com.galtedor.ui.checker.checkerProductQuantity

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.VerificationPrdQtdConferenceResponse
import br.com.galtedor.models.mapper.ProductVerificationPrdQtdResponse
import br.com.galtedor.ui.checker.base.AbstractCheckerSearchProductActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_abstract_checker.*
import kotlinx.android.synthetic.main.dialog_products_errors_blind_conference.view.*
import kotlinx.coroutines.launch

class CheckerByProductQuantityActivity : AbstractCheckerSearchProductActivity() {
    private var presenter: CheckerByProductQuantityContract.Presenter? = null

    override val searchViewHint: String get() = "Pesquisar produto"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setupPresenter must run before updateValuesByBundle, which writes into the presenter; in
        // the other order the safe casts hit null and loadId and status are never set.
        setupPresenter()
        updateValuesByBundle()
    }

    private fun setupPresenter() {
        val view = object : CheckerByProductQuantityContract.View {
            override fun searchProductsResponse(data: PagingData<ProductNotFound>) {
                updateProductsWithNoQtdUiState()
                // submitData suspends, so it runs in lifecycleScope and is cancelled along with
                // the activity.
                lifecycleScope.launch {
                    adapter?.withLoadStateFooter(loaderStatedAdapter!!)
                    adapter?.submitData(data)
                }
            }

            override fun errorOnSearchProducts() {
                hideLoadingDialog()
                toast(getString(R.string.error_has_occurred))
            }

            override fun successProductsQuantitiesVerification() {
                // With an order in ApplicationSingleton, success leads to a second presenter call
                // whose outcome arrives in successFinalizeConference, listAlreadyFinalized or
                // failureFinalizeConference; without an order the screen only shows a toast and
                // closes.
                val checkerWithOrderCode = ApplicationSingleton.order
                if (checkerWithOrderCode != null) {
                    presenter?.finalizeProductQuantityConference()
                } else {
                    // This status is the "status" intent extra, which is -1 when the extra is
                    // absent, so any value other than 24 shows the check-out message.
                    val status = (presenter as? CheckerByProductQuantityPresenter)?.status
                    // Status 24 means the load is being checked in
                    if (status == 24) {
                        toast(getString(R.string.check_in_successfully))
                    } else {
                        toast(getString(R.string.check_out_successfully))
                    }
                    finish()
                }
            }

            @Synchronized
            override fun failureQuantitiesVerification(verificationPrdQtdConferenceResponse: VerificationPrdQtdConferenceResponse) {
                loading.gone()
                // The product list container stays visible only when not_found_products is true.
                linearLayoutCheckerAbstractContainer.visibleOrGone(verificationPrdQtdConferenceResponse.not_found_products)

                // A remaining_attempts of 1 or more keeps the user on the screen for another try;
                // 0 or a negative value blocks the order.
                if (verificationPrdQtdConferenceResponse.remaining_attempts > 0) {
                    updateSelectedProductWithVerificationResponse(verificationPrdQtdConferenceResponse.blind_conference_products)
                    showRemainingAttemptsDialog(verificationPrdQtdConferenceResponse.remaining_attempts)
                } else {
                    showBlockOrderNotificationDialog()
                }
            }

            override fun failureAnErrorOccurred() {
                loading.gone()
                toast(getString(R.string.error_has_occurred))
            }

            override fun successFinalizeConference() {
                loading.gone()
                if (ApplicationSingleton.isRanking) {
                    openRanking(
                        this@CheckerByProductQuantityActivity,
                        "checker_order",
                        idBackButton = R.string.new_uppercase
                    )
                } else {
                    finish()
                }
            }

            override fun listAlreadyFinalized() {
                loading.gone()
                toast(stringResource(R.string.list_already_finalized))
                // The 2000 ms delay leaves the toast readable before the screen closes with a
                // slide-out animation.
                Handler().postDelayed({
                    finish()
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }, 2000)
            }

            override fun failureFinalizeConference() {
                loading.gone()
                toast(getString(R.string.toast_load_released_failed))
            }
        }

        // The presenter reports back only through this view object, so every outcome of a search,
        // verification or finalization is handled by the callbacks above.
        presenter = CheckerByProductQuantityPresenter(application, view)
    }

    override val messageOnGetOutByBackButton: String get() = ""

    /**
     * getIntExtra falls back to -1 when "loadId" or "status" is missing; the safe casts skip the
     * assignment if the presenter is of another type.
     */
    private fun updateValuesByBundle() {
        (presenter as? CheckerByProductQuantityPresenter)?.loadId =
            intent.getIntExtra("loadId", -1)
        (presenter as? CheckerByProductQuantityPresenter)?.status =
            intent.getIntExtra("status", -1)
    }

    override fun onFinalizeConference() {
        showLoadingDialog()
        // Only the selected list is sent; productsFound keeps its null default.
        presenter?.verifyProductsAnQuantities(selectedProducts)
    }

    /**
     * A product counts as a duplicate only when name, isBoxType and product_id all match, so the
     * same product_id with a different box flag is treated as new. The first match shows a toast
     * and returns true; false tells the caller the product can be added.
     */
    override fun checkProductAlreadyAdded(product: ProductNotFound): Boolean {
        this.selectedProducts.forEach {
            val isSameProduct = (it.name == product.name) && (it.isBoxType == product.isBoxType) && it.product_id == product.product_id
            if (isSameProduct) {
                toast(getString(R.string.checker_product_already_in_the_list))
                return true
            }
        }
        return false
    }

    override fun searchProducts(query: String) {
        presenter?.searchProducts(query)
    }

    /**
     * Each API entry is matched by product_id and box flag. Entries with no selected match are
     * ignored, and selected products missing from the response keep their earlier isQtdCorrect.
     */
    private fun updateSelectedProductWithVerificationResponse(productFromApi: List<ProductVerificationPrdQtdResponse>) {
        productFromApi.forEach { product ->
            val selectedProduct = selectedProducts.find {
                it.product_id == product.product_id && it.isBoxType == product.box
            }
            selectedProduct?.isQtdCorrect = product.correctly_checked
        }
    }

    fun showRemainingAttemptsDialog(remainingAttempts: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialog: AlertDialog = builder.create()
        val view: View =
            layoutInflater.inflate(R.layout.dialog_products_errors_blind_conference, null)

        // replace swaps every "#" in the text for the count, so a count of 3 puts "3" wherever "#"
        // appears.
        val message =
            stringResource(R.string.incorrect_products).replace("#", remainingAttempts.toString())
        view.message.text = message
        view.action_supervisor.setColorFilter(view.resources.getColor(R.color.colorPrimary))
        view.image_error.setColorFilter(view.resources.getColor(R.color.colorPrimary))

        val btnAction = view.liberate

        btnAction.setBackgroundColor(btnAction.resources.getColor(R.color.colorPrimary))
        // The dialog cannot be cancelled, so this button is the only way out; it opens the
        // not-found-products dialog and then dismisses this one.
        btnAction.setOnClickListener {
            showDialogSelectedNotFoundProducts()
            dialog.dismiss()
        }

        loading.gone()

        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.show()
    }

    fun showBlockOrderNotificationDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialog: AlertDialog = builder.create()
        val view: View =
            layoutInflater.inflate(R.layout.dialog_products_errors_blind_conference, null)

        // This dialog reuses the retry dialog's layout, but it hides the error image and shows the
        // supervisor icon instead.
        view.message.text = stringResource(R.string.search_supervisor_uppercase)
        view.action_supervisor.setColorFilter(view.resources.getColor(R.color.colorPrimary))
        view.action_supervisor.visible()
        view.image_error.gone()

        val btnAction = view.liberate

        btnAction.setBackgroundColor(btnAction.resources.getColor(R.color.colorPrimary))
        btnAction.setOnClickListener {
            // After 500 ms the dialog shows the blocked-order toast, dismisses itself and closes
            // the activity, so the user cannot return to the check.
            Handler().postDelayed({
                toast(stringResource(R.string.order_block))
                dialog.dismiss()
                finish()
            }, 500)
        }

        loading.gone()

        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.show()
    }
}
