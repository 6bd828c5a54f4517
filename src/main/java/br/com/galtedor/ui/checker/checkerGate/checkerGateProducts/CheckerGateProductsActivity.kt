/*
 * Runs a gate check-in or check-out product conference on top of the shared checker search screen.
 * Two presenters are wired in: one loads the products handed to updateMandatoryProducts, and the
 * other pages search results and verifies the operator's selected products and quantities. Intent
 * extras (loadId, status, tripNumber) are copied into both presenters before the view reads them.
 * Finalizing fetches the checking products again and verifies them together with the selection.
 * The verification callbacks then end with a success toast, a remaining-attempts dialog, a
 * blocked-order dialog or finalization of the order.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProducts

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityContract
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityPresenter
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.coroutines.launch

class CheckerGateProductsActivity : AbstractCheckerSearchProductActivity() {

    /**
     * Both presenters are assigned only in setupPresenters. They are cast to their concrete
     * classes wherever loadId, status or tripNumber must be read or written.
     */
    private var checkerGatePresenter: CheckerGateProductsContract.Presenter? = null
    private var checkerByPrdPresenter: CheckerByProductQuantityContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters. updateValuesByBundle writes into the presenters, so they must exist
        // first, or the safe casts yield null and the extras are silently dropped. setupView then
        // reads the tripNumber stored by updateValuesByBundle.
        setupPresenters()
        updateValuesByBundle()
        setupView()
    }

    private fun setupPresenters() {
        checkerGatePresenter = CheckerGateProductsPresenter(application, object : CheckerGateProductsContract.View {
            // Answer to getProductsToCheckingCheckout, started from updateValuesByBundle. It hides
            // the loading overlay shown there before filling the mandatory list.
            override fun productsToCheckingResponse(products: List<ProductNotFound>) {
                findViewById<FrameLayout>(R.id.loading).gone()
                updateMandatoryProducts(products)
            }

            override fun errorInGetProductsToChecking() {
                toast(getString(R.string.error_has_occurred))
            }

        })
        checkerByPrdPresenter = CheckerByProductQuantityPresenter(application, object : CheckerByProductQuantityContract.View {

            override fun searchProductsResponse(data: PagingData<ProductNotFound>) {
                updateProductsWithNoQtdUiState()
                // submitData is a suspending call, so it runs in the activity's lifecycle scope
                // and is cancelled with it.
                lifecycleScope.launch {
                    adapter?.withLoadStateFooter(footer = loaderStatedAdapter!!)
                    adapter?.submitData(data)
                }
            }

            override fun errorOnSearchProducts() {
                hideLoadingDialog()
                toast(getString(R.string.error_has_occurred))
            }

            override fun successProductsQuantitiesVerification() {
                // When an order is held in ApplicationSingleton, a successful verification
                // continues to finalizing the conference. Otherwise the screen closes right away
                // with a status-based message.
                if (ApplicationSingleton.order != null) {
                    checkerByPrdPresenter?.finalizeProductQuantityConference()
                } else {
                    // Show toast information according status
                    val isCheckIn = (checkerGatePresenter as? CheckerGateProductsPresenter)?.status == 24
                    if (isCheckIn) {
                        toast(getString(R.string.check_in_successfully))
                    } else {
                        toast(getString(R.string.check_out_successfully))
                    }
                    finish()
                }
            }

            // @Synchronized locks on this anonymous view object, so overlapping verification
            // callbacks run one at a time.
            @Synchronized
            override fun failureQuantitiesVerification(verification: VerificationPrdQtdConferenceResponse) {
                findViewById<FrameLayout>(R.id.loading).gone()
                // The abstract container stays visible only while the response flags
                // not_found_products.
                findViewById<LinearLayout>(R.id.linearLayoutCheckerAbstractContainer).visibleOrGone(verification.not_found_products)
                // For example, remaining_attempts 2 marks each returned product as correct or not
                // and shows a dialog saying 2. A value of 0 shows the blocked-order dialog
                // instead.
                if (verification.remaining_attempts > 0) {
                    updateSelectedProductWithVerificationResponse(verification.blind_conference_products)
                    showRemainingAttemptsDialog(verification.remaining_attempts)
                } else {
                    showBlockOrderNotificationDialog()
                }
            }

            override fun failureAnErrorOccurred() {
                findViewById<FrameLayout>(R.id.loading).gone()
                toast(getString(R.string.error_has_occurred))
            }

            override fun successFinalizeConference() {
                findViewById<FrameLayout>(R.id.loading).gone()
                if (ApplicationSingleton.isRanking) {
                    openRanking(this@CheckerGateProductsActivity, "checker_order", idBackButton = R.string.new_uppercase)
                } else {
                    finish()
                }
            }

            override fun listAlreadyFinalized() {
                findViewById<FrameLayout>(R.id.loading).gone()
                toast(stringResource(R.string.list_already_finalized))
                // The 2000 ms delay keeps the toast readable before the activity closes with a
                // slide-out animation.
                val handler = Handler()
                handler.postDelayed({
                    finish()
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }, 2000)
            }

            override fun failureFinalizeConference() {
                findViewById<FrameLayout>(R.id.loading).gone()
                toast(getString(R.string.toast_load_released_failed))
            }
        })
    }

    private fun updateValuesByBundle() {
        // A missing extra becomes -1 for both loadId and status, and the same values are given to
        // both presenters.
        val loadId = intent.getIntExtra("loadId", -1)
        (checkerByPrdPresenter as? CheckerByProductQuantityPresenter)?.loadId = loadId
        (checkerGatePresenter as? CheckerGateProductsPresenter)?.loadId = loadId

        val status = intent.getIntExtra("status", -1)
        (checkerByPrdPresenter as? CheckerByProductQuantityPresenter)?.status = status
        (checkerGatePresenter as? CheckerGateProductsPresenter)?.status = status

        // Statuses 24 and 25 load the products to be checked
        if (status == 24 || status == 25) {
            // The overlay shown here is hidden again in productsToCheckingResponse.
            findViewById<FrameLayout>(R.id.loading).visible()
            checkerGatePresenter?.getProductsToCheckingCheckout()
        }
        (checkerGatePresenter as? CheckerGateProductsPresenter)?.tripNumber = intent.getStringExtra("tripNumber")
    }

    /**
     *  Setup Customize view here
     */

    private fun setupView() {
       (checkerGatePresenter as? CheckerGateProductsPresenter)?.tripNumber?.let { transport ->
           findViewById<TextView>(R.id.textViewTransportCheckerAbstract).apply {
               // The label is built only when a trip number exists and is made visible at the same
               // time.
               text = "Transporte: $transport"
               visible()
           }
        }
    }

    /**
     * A selected product matches on product_id plus its box flag, so box and unit entries of one
     * product are updated separately. Only the first match is changed, and returned products with
     * no selected match are ignored.
     */
    private fun updateSelectedProductWithVerificationResponse(incorrectProducts: List<ProductVerificationPrdQtdResponse>) {
        for (incorrect in incorrectProducts) {
            selectedProducts.find {
                it.product_id == incorrect.product_id && it.isBoxType == incorrect.box
            }?.let {
                it.isQtdCorrect = incorrect.correctly_checked
            }
        }
    }

    /**
     * The checking products are fetched again on every finalize rather than reused from onCreate.
     * The verification then compares selectedProducts against that fresh list.
     */
    override fun onFinalizeConference() {
        showLoadingDialog()
        checkerGatePresenter?.getProductsToCheckingCheckoutAndReturn { products ->
            checkerByPrdPresenter?.verifyProductsAnQuantities(selectedProducts, products)
        }
    }

    /**
     * A duplicate needs name, box type and product_id all equal. The same product added as box and
     * as unit counts as two entries. The first duplicate found triggers the toast and returns
     * true.
     */
    override fun checkProductAlreadyAdded(product: ProductNotFound): Boolean {
        selectedProducts.forEach { products ->
            if (products.name == product.name && products.isBoxType == product.isBoxType && products.product_id == product.product_id) {
                toast(getString(R.string.checker_product_already_in_the_list))
                return true
            }
        }
        return false
    }

    override fun searchProducts(search: String) {
        checkerByPrdPresenter?.searchProducts(search)
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out. The button opens the
     * not-found products dialog and then dismisses this one.
     */
    fun showRemainingAttemptsDialog(attempts: Int) {
        val alerta: AlertDialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.dialog_products_errors_checker_gate, null)

        // The "#" placeholder takes the attempt count, for example 3 becomes part of the
        // incorrect-products message.
        view.findViewById<TextView>(R.id.text_remaining_attempts).text = stringResource(R.string.incorrect_products).replace("#", "$attempts")

        // Tint Imagens
        view.findViewById<ImageView>(R.id.image_remaining_situation).setColorFilter(view.resources.getColor(R.color.colorPrimary))
        view.findViewById<ImageView>(R.id.image_no_error_situation).setColorFilter(view.resources.getColor(R.color.colorPrimary))
        val btnVerifyProducts = view.findViewById<Button>(R.id.button_verify_products)
        btnVerifyProducts.setBackgroundColor(btnVerifyProducts.resources.getColor(R.color.colorPrimary))
        btnVerifyProducts.setOnClickListener {
            showDialogSelectedNotFoundProducts()
            alerta.dismiss()
        }
        // The loading overlay is hidden only after the dialog view is prepared and just before it
        // is shown.
        findViewById<FrameLayout>(R.id.loading).gone()
        alerta.setView(view)
        alerta.setCancelable(false)
        alerta.show()
    }

    /**
     * Reuses the remaining-attempts layout but shows the supervisor message and hides the no-error
     * image. The button waits 500 ms, then shows the order-block toast, dismisses the dialog and
     * closes the activity.
     */
    fun showBlockOrderNotificationDialog() {
        val alerta: AlertDialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.dialog_products_errors_checker_gate, null)

        view.findViewById<TextView>(R.id.text_remaining_attempts).text = stringResource(R.string.search_supervisor_uppercase)

        val imageOrderBlocked = view.findViewById<ImageView>(R.id.image_remaining_situation)
        imageOrderBlocked.setColorFilter(imageOrderBlocked.resources.getColor(R.color.colorPrimary))
        imageOrderBlocked.visible()
        view.findViewById<View>(R.id.image_no_error_situation).gone()
        val btnOrderBlocked = view.findViewById<Button>(R.id.button_verify_products)
        btnOrderBlocked.setBackgroundColor(btnOrderBlocked.resources.getColor(R.color.colorPrimary))
        btnOrderBlocked.setOnClickListener {
            Handler().postDelayed({
                toast(stringResource(R.string.order_block))
                alerta.dismiss()
                finish()
            }, 500)
        }
        findViewById<FrameLayout>(R.id.loading).gone()
        alerta.setView(view)
        alerta.setCancelable(false)
        alerta.show()
    }

    override val messageOnGetOutByBackButton: String get() {
        return ""
    }

    override val searchViewHint: String get() {
        return "Pesquisar produto"
    }
}
