/*
 * Runs a gate check-in or check-out screen. It reads the load details from the launching intent
 * and asks the gate presenter for the products to count. It lists them so the user can type
 * quantities, then sends the finished list back to the presenter. The list is rebuilt on every
 * read from two sources: the mandatory products the presenter returns, and the not-found products
 * picked in SelectProductNotFoundActivity and handed back through ApplicationSingleton on resume.
 * Presenter results come in through an anonymous View object, which toggles the loading overlay,
 * the finalize button and a remaining-attempts dialog. Setup order matters: the contracts must
 * exist before intent values are copied into the presenters and before the adapter is built.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.VerificationPrdQtdConferenceResponse
import br.com.galtedor.models.asProducts
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.adapter.CheckerGateProductsV2Adapter
import br.com.galtedor.ui.checker.checkerProductNotFound.SelectProductNotFoundActivity
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityContract
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityPresenter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener

class CheckerGateProductsV2Activity : BaseActivity() {
    /**
     * Cast to CheckerGateProductsV2Presenter in several places to reach loadId, status and the
     * header fields; if another implementation were assigned, those casts yield null and the reads
     * and writes silently do nothing.
     */
    internal var checkerGatePresenterV2: CheckerGateProductsV2Contract.Presenter? = null
    private var checkerGateViewV2: CheckerGateProductsV2Contract.View? = null
    /**
     * Receives loadId and status from the intent; its own callbacks decide whether to finalize the
     * conference or close the screen.
     */
    private var checkerByPrdPresenter: CheckerByProductQuantityContract.Presenter? = null

    private var adapterCheckInCheckOut: CheckerGateProductsV2Adapter? = null
    /**
     * Replaced from ApplicationSingleton.checkerProductsNotFound in onResume; starts empty.
     */
    private var productsNotFound: List<ProductNotFound> = listOf()
    private var mandatoryProducts: List<Product> = listOf()

    /**
     * A getter, so each access builds a new list with mandatory products first and not-found
     * products after; adapter positions follow that order.
     */
    private val allProducts: List<Product>
        get() = mandatoryProducts + productsNotFound.asProducts()

    companion object {
        // Missing int extras read back as -1 and missing string extras as null.
        const val LOAD_ID_KEY: String = "load.id.key"
        const val LOAD_STATUS_KEY = "load.status.key"
        const val TRIP_NUMBER_KEY = "trip.number.key"
        const val LOAD_CODE_KEY = "load.code.key"
        const val LOAD_DOCK_NUMBER_KEY = "load.dock.key"
        const val LOAD_VEHICLE_TYPE_KEY = "load.vehicle.key"
    }

    /**
     * Runs after onCreate and again on return from SelectProductNotFoundActivity; the singleton
     * list is not cleared here, so the same list is applied again on every resume while it stays
     * set.
     */
    override fun onResume() {
        ApplicationSingleton.checkerProductsNotFound?.let {
            productsNotFound = it
            updateScreenData()
        }
        super.onResume()
    }

    /**
     * The finalize button is only ever shown here, never hidden: it appears when there is nothing
     * to count and SAP integration is off.
     */
    private fun updateScreenData() {
        adapterCheckInCheckOut?.updateProducts(allProducts)
        if (allProducts.isEmpty() &&
            ApplicationSingleton.isSapIntegration.not()
        ) {
            findViewById<Button>(R.id.buttonCheckerGateProductsV2Finalize).visible()
        }
    }

    /**
     * Contracts first, because updateValuesByBundle writes into the presenters; views last,
     * because setupViews dereferences checkerGateViewV2 with !! and the header reads the values
     * copied from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_gate_products_v2)
        setupCheckerGateContracts()
        updateValuesByBundle()
        setupViews()
    }

    /**
     * Shows the trip, dock, load code and vehicle strings copied from the intent; any missing
     * extra shows as empty text.
     */
    private fun updateHeader() {
        (checkerGatePresenterV2 as? CheckerGateProductsV2Presenter)?.run {
            findViewById<TextView>(R.id.textViewCheckerGateProductsTransport).text = tripNumber
            findViewById<TextView>(R.id.textViewCheckerGateProductsDock).text = dock
            findViewById<TextView>(R.id.textViewCheckerGateProductsLoad).text = code
            findViewById<TextView>(R.id.textViewCheckerGateProductsLoadVehicle).text = vehicle
        }
    }

    private fun setupViews() {
        configureToolbar(true)
        updateHeader()
        // The adapter gets the view contract so that rows can report typing back through
        // onItemTyped.
        adapterCheckInCheckOut = CheckerGateProductsV2Adapter(checkerGateViewV2!!)
        findViewById<RecyclerView>(R.id.recyclerViewCheckerGateProductsV2).adapter = adapterCheckInCheckOut
        findViewById<Button>(R.id.buttonCheckerGateProductsV2Finalize).run {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    // Finalizing needs a yes in the confirmation dialog; only then is the overlay
                    // shown and the combined list sent to the presenter.
                    this@CheckerGateProductsV2Activity.showConfirmDialog(stringResource(R.string.stacker_confirm_dialog_text)) {
                        showLoadingDialog()
                        checkerGatePresenterV2?.finalizeCheckInCheckOut(allProducts)
                    }
                }
            })
            setBackgroundColor(resources.getColor(R.color.colorPrimary))
        }
    }

    private fun updateValuesByBundle() {
        // Each presenter gets the same id and status; -1 when the extra is absent.
        val loadId = intent.getIntExtra(LOAD_ID_KEY, -1)
        (checkerByPrdPresenter as? CheckerByProductQuantityPresenter)?.loadId = loadId
        (checkerGatePresenterV2 as? CheckerGateProductsV2Presenter)?.loadId = loadId

        val loadStatus = intent.getIntExtra(LOAD_STATUS_KEY, -1)
        (checkerByPrdPresenter as? CheckerByProductQuantityPresenter)?.status = loadStatus
        (checkerGatePresenterV2 as? CheckerGateProductsV2Presenter)?.status = loadStatus

        // 24: gate check-in, 25: gate check-out
        if (loadStatus == 24 || loadStatus == 25) {
            // Any other status, including -1 from a missing extra, skips the request, so the list
            // stays empty until a refresh from the menu.
            findViewById<FrameLayout>(R.id.loading).visible()
            checkerGatePresenterV2?.getProductsToCheckInCheckOut()
        }

        (checkerGatePresenterV2 as? CheckerGateProductsV2Presenter)?.run {
            tripNumber = intent.getStringExtra(TRIP_NUMBER_KEY)
            code = intent.getStringExtra(LOAD_CODE_KEY)
            dock = intent.getStringExtra(LOAD_DOCK_NUMBER_KEY)
            vehicle = intent.getStringExtra(LOAD_VEHICLE_TYPE_KEY)
        }
    }

    private fun updateMandatoryProducts(productsList: List<ProductNotFound>) {
        // Each converted product has error_type_id reset to 0, so no mandatory item starts with
        // type 5, which onItemTyped accepts in place of a typed quantity.
        mandatoryProducts = productsList.asProducts().map {
            it.error_type_id = 0
            it
        }
    }

    private fun updateAdapterWithCorrectQtd() {
        allProducts.forEach {
            // A product with no typed value never matches unless its quantity is also null; e.g.
            // typed 3 against quantity 3 gives true, typed 2 gives false.
            it.isQtdCorrect = (it.quantityTyped == it.quantity)
        }

        // Redraws every row so the new correctness marks show.
        adapterCheckInCheckOut?.notifyDataSetChanged()
    }

    private fun setupCheckerGateContracts() {
        checkerGateViewV2 = object : CheckerGateProductsV2Contract.View {
            override fun errorInGetProductsToCheckInCheckOut() {
                hideLoadingDialog()
                this@CheckerGateProductsV2Activity.toast(getString(R.string.error_has_occurred))
            }

            override fun productsToCheckingResponse(productsList: List<ProductNotFound>) {
                hideLoadingDialog()
                updateMandatoryProducts(productsList)
                updateScreenData()
            }

            // Called by the adapter when a row's value is entered. A non-empty value scrolls that
            // row to the top and, for the last row, hides the keyboard. It then shows the finalize
            // button once every product has a typed quantity or error_type_id 5.
            override fun onItemTyped(position: Int, editText: EditText) {
                if (editText.text.toString().isNotEmpty()) {
                    val layoutManager = findViewById<RecyclerView>(R.id.recyclerViewCheckerGateProductsV2).layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(position, 0)
                    // Example: with 5 products, position 4 is the last row, so 5 == 4 + 1 and the
                    // keyboard closes.
                    if (allProducts.size == position + 1) {
                        editText.hideKeyboard()
                        editText.clearFocus()
                    }

                    // Example: typed values 2, null and null, where the third has error_type_id 5,
                    // give [true, false, true]. The false keeps the button in its current state.
                    val allTyped: MutableList<Boolean> = arrayListOf()
                    allProducts.forEach {
                        allTyped.add(it.quantityTyped != null || it.error_type_id == 5)
                    }

                    if (!allTyped.contains(false)) {
                        editText.clearFocus()
                        findViewById<Button>(R.id.buttonCheckerGateProductsV2Finalize).visible()
                    }
                } else {
                    // An empty value flags the field and hides the finalize button, which comes
                    // back only when the all-typed check passes again.
                    editText.error = stringResource(R.string.valid_value_is_necessary)
                    Toast.makeText(this@CheckerGateProductsV2Activity, stringResource(R.string.valid_value_is_necessary), Toast.LENGTH_SHORT).show()
                    findViewById<Button>(R.id.buttonCheckerGateProductsV2Finalize).gone()
                }
            }

            override fun successOnFinalizeCheckInCheckOut() {
                hideLoadingDialog()
                // Status 24 shows the check-in message; any other value, including 25, shows the
                // check-out one.
                val loadStatus = (checkerGatePresenterV2 as? CheckerGateProductsV2Presenter)?.status
                if (loadStatus == 24) {
                    this@CheckerGateProductsV2Activity.toast(getString(R.string.check_in_successfully))
                } else {
                    this@CheckerGateProductsV2Activity.toast(getString(R.string.check_out_successfully))
                }

                finish()
            }

            override fun failureOnFinalizeCheckInCheckOut() {
                hideLoadingDialog()
                this@CheckerGateProductsV2Activity.toast(getString(R.string.error_has_occurred))
            }

            // With zero or fewer attempts left, only the overlay is hidden: no dialog, no
            // container and no row marks.
            override fun failureVerifyProductsQtd(remainingAttempts: Int) {
                hideLoadingDialog()

                if (remainingAttempts > 0) {
                    showRemainingAttemptsDialog(remainingAttempts)
                    findViewById<LinearLayout>(R.id.linearLayoutCheckerGateV2Container).visible()
                    updateAdapterWithCorrectQtd()
                }
            }

            override fun failureDeleteCheckInProducts() {
                hideLoadingDialog()
                this@CheckerGateProductsV2Activity.toast(getString(R.string.error_has_occurred))
            }
        }

        // Created only after the view object exists, because the presenter needs it non-null.
        checkerGatePresenterV2 = CheckerGateProductsV2Presenter(application, checkerGateViewV2!!)

        // Callbacks for the quantity-conference presenter; those with empty bodies ignore their
        // events on this screen.
        checkerByPrdPresenter = CheckerByProductQuantityPresenter(application, object : CheckerByProductQuantityContract.View {
            @Synchronized
            override fun failureQuantitiesVerification(verification: VerificationPrdQtdConferenceResponse) { }

            override fun errorOnSearchProducts() { }

            override fun failureAnErrorOccurred() {
                findViewById<FrameLayout>(R.id.loading).gone()
                this@CheckerGateProductsV2Activity.toast(getString(R.string.error_has_occurred))
            }

            override fun successProductsQuantitiesVerification() {
                // With an order set, the conference is finalized first and the screen closes later
                // in successFinalizeConference; otherwise it closes now with the status message.
                if (ApplicationSingleton.order != null) {
                    checkerByPrdPresenter?.finalizeProductQuantityConference()
                } else {
                    val loadStatus = (checkerGatePresenterV2 as? CheckerGateProductsV2Presenter)?.status
                    if (loadStatus == 24) {
                        this@CheckerGateProductsV2Activity.toast(getString(R.string.check_in_successfully))
                    } else {
                        this@CheckerGateProductsV2Activity.toast(getString(R.string.check_out_successfully))
                    }
                    finish()
                }
            }

            override fun successFinalizeConference() {
                findViewById<FrameLayout>(R.id.loading).gone()
                finish()
            }

            override fun searchProductsResponse(data: PagingData<ProductNotFound>) { }

            override fun listAlreadyFinalized() {
                findViewById<FrameLayout>(R.id.loading).gone()
                this@CheckerGateProductsV2Activity.toast(stringResource(R.string.list_already_finalized))
                // The Handler is created on the main thread, so the close runs there after 2000
                // ms, which leaves the toast visible before the slide-out animation.
                Handler().postDelayed({
                    finish()
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }, 2000)
            }

            override fun failureFinalizeConference() {
                findViewById<FrameLayout>(R.id.loading).gone()
                this@CheckerGateProductsV2Activity.toast(getString(R.string.toast_load_released_failed))
            }
        })
    }

    private fun hideLoadingDialog() {
        findViewById<FrameLayout>(R.id.loading).gone()
    }

    private fun showLoadingDialog() {
        findViewById<FrameLayout>(R.id.loading).visible()
    }

    /**
     * Builds a yes/no dialog that Back cannot dismiss. The description goes in the title and the
     * body text is hidden. The callback runs only on yes, before the dialog is dismissed.
     */
    private fun showConfirmDialog(description: String, function: () -> Unit) {
        val dialog = AlertDialog.Builder(this).create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirmation_checker_gate_v2, null)

        val title = dialogView.findViewById<TextView>(R.id.title)
        val text = dialogView.findViewById<TextView>(R.id.dialogConfirmationText)
        val okButton = dialogView.findViewById<Button>(R.id.buttonIGotIt)
        val cancelButton = dialogView.findViewById<Button>(R.id.buttonCancel)

        dialog.setView(dialogView)
        dialog.setCancelable(false)

        title.text = description
        text.gone()

        okButton.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        okButton.text = stringResource(R.string.yes_uppercase)
        cancelButton.text = stringResource(R.string.no_uppercase)

        // The single-click listener prevents a quick double tap from running the callback twice.
        okButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View) {
                function()
                dialog.dismiss()
            }
        })

        cancelButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    /**
     * Every '#' in the incorrect_products string becomes the count, e.g. 2 gives "2" in each
     * place. The two close icons are only tinted; only the OK button dismisses, since
     * setCancelable(false) blocks Back and outside taps.
     */
    fun showRemainingAttemptsDialog(remainingAttempts: Int) {
        val dialog = AlertDialog.Builder(this).create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_products_errors_checker_gate_v2, null)

        val attemptsText = dialogView.findViewById<TextView>(R.id.textIncorrectProducts)
        attemptsText.text = stringResource(R.string.incorrect_products)
            .replace("#", remainingAttempts.toString())

        val firstClose = dialogView.findViewById<ImageView>(R.id.imageViewFirstClose)
        firstClose.setColorFilter(dialogView.resources.getColor(R.color.colorPrimary))

        val lastClose = dialogView.findViewById<ImageView>(R.id.imageViewLastClose)
        lastClose.setColorFilter(dialogView.resources.getColor(R.color.colorPrimary))

        val dialogButton = dialogView.findViewById<Button>(R.id.buttonLastDialogOk)
        dialogButton.setBackgroundColor(dialogButton.resources.getColor(R.color.colorPrimary))
        dialogButton.setOnClickListener { dialog.dismiss() }

        // Also hides the loading overlay, so the dialog is never shown over it.
        findViewById<FrameLayout>(R.id.loading).gone()
        dialog.setView(dialogView)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Passes the combined list through the singleton. The picked products come back in onResume
     * through checkerProductsNotFound.
     */
    private fun navigateToSelectProductNotFoundFragment() {
        ApplicationSingleton.productsUnderConference = allProducts
        startActivity(Intent(this, SelectProductNotFoundActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only status 24 counts here; other statuses, including 25, get the logout and not-found
        // menu even with SAP integration on.
        var isFromAutomaticPort = when ((checkerGatePresenterV2 as? CheckerGateProductsV2Presenter)?.status) {
            24 -> true
            else -> false
        }
        if (ApplicationSingleton.isSapIntegration && isFromAutomaticPort) {
            menuInflater.inflate(R.menu.menu_checker_gate_products, menu)
        } else {
            menuInflater.inflate(R.menu.menu_logout_not_found, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only sets the flag; this screen does nothing else with it.
            R.id.action_logout_not_found -> ApplicationSingleton.isLogoff = true
            R.id.action_refresh_checkin -> {
                checkerGatePresenterV2?.let {
                    showLoadingDialog()
                    // The overlay stays until a presenter callback hides it; a failure here is
                    // reported through failureDeleteCheckInProducts.
                    it.deleteCheckInProducts()
                }
            }
            R.id.action_refresh_data_checkin -> {
                checkerGatePresenterV2?.let {
                    showLoadingDialog()
                    // Same request as the one started from updateValuesByBundle, but called with
                    // true.
                    it.getProductsToCheckInCheckOut(true)
                }
            }
            R.id.menu_gate_add_product_not_found -> navigateToSelectProductNotFoundFragment()
        }

        // Every item also reaches the base handler, including the home/up button set up by
        // configureToolbar.
        return super.onOptionsItemSelected(item)
    }
}
