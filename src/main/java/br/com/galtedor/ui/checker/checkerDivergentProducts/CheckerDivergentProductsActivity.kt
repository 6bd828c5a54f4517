/*
 * Lists the divergent products of the current load and lets the checker resolve them, then release
 * the truck. The products and the load are read from ApplicationSingleton in onCreate. The confirm
 * button opens a resolve dialog, then a finalize dialog, whose confirm sends the solve request
 * through the presenter. A successful solve arrives in resolveDivergentSuccess, which starts the
 * release. The shared loading view stays up through both requests and is hidden by each result
 * callback.
 */
package br.com.galtedor.ui.checker.checkerDivergentProducts

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerDivergentProducts.adapters.CheckerDivergentProductsAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import kotlinx.android.synthetic.main.activity_chacker_divergent.*

class CheckerDivergentProductsActivity : BaseActivity(), CheckerDivergentProductContract.View {

    // Created in onCreate, so any presenter call made before onCreate runs throws.
    private lateinit var presenter: CheckerDivergentProductContract.Presenter
    private var products: MutableList<Product>? = null
    // Starts at 0 and is replaced only when a load is found, so without a load the finalize step
    // sends 0 as the load id.
    private var loadId: Int? = 0

    private var mLoad: Load? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chacker_divergent)
        configureToolbar(true)

        presenter = CheckerDivergentProductPresenter(this, this, application)
        // If no divergent product list was stored, the RecyclerView is left without an adapter.
        products = ApplicationSingleton.divergentProducts
        mLoad = ApplicationSingleton.load

        // A missing load only shows a toast; the screen stays open.
        if (mLoad == null) {
            toast(this, getString(R.string.checker_common_error_recover_payload))
        } else {
            loadId = mLoad!!.id
        }

        if (products != null) {
            rv_divergent_products.layoutManager = LinearLayoutManager(this)
            rv_divergent_products.adapter =
                CheckerDivergentProductsAdapter(products!!, this)
        }

        btn_confirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btn_confirm.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                showDialogConfirmationResolve()
            }
        })
    }

    // Shows the confirm button only when every product's check is exactly true; a null check
    // counts as unchecked. For example, three products with one check false hide the button. An
    // empty list passes all, so the button is shown.
    override fun onCheckProduct(list: List<Product>) {
        val check = list.all {
            it.check == true
        }
        if (check) {
            btn_confirm.visible()
        } else {
            btn_confirm.gone()
        }
    }

    // First of two confirmation steps; its confirm opens the finalize dialog and then dismisses
    // itself.
    private fun showDialogConfirmationResolve() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_divergent_resolve, null)
        val title: TextView = dialogView.findViewById(R.id.title)
        val description: TextView = dialogView.findViewById(R.id.description)
        val confirm: Button = dialogView.findViewById(R.id.confirm)
        val cancel: Button = dialogView.findViewById(R.id.cancel)

        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)

        title.text =
            getString(R.string.checker_divergent_products_solve_divergences_release_truck)
        description.gone()
        confirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        confirm.setOnClickListener {
            showDialogFinalize()
            alertDialog.dismiss()
        }
        cancel.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    // Second confirmation step; only its confirm starts network work, sending just the load id
    // with all quantities and the seal code null.
    fun showDialogFinalize() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_divergent_finalize, null)
        val description: TextView = dialogView.findViewById(R.id.description)
        val confirm: Button = dialogView.findViewById(R.id.confirm)
        val cancel: Button = dialogView.findViewById(R.id.cancel)

        description.gone()
        // Keeps the loading view hidden while the dialog waits for a choice.
        loading.gone()

        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)

        confirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        confirm.setOnClickListener {
            loading.visible()
            loading.findViewById<TextView>(R.id.loading_text).text =
                getString(R.string.checker_divergent_products_approving_divergences)
            // On success, resolveDivergentSuccess below continues by calling releaseLoad.
            presenter.solvedDivergentProducts(
                loadId = loadId!!,
                quantityOrders = null,
                quantityPlates = null,
                quantityPackages = null,
                quantityFoodPackage = null,
                sealCode = null
            )
            alertDialog.dismiss()
        }
        cancel.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    // Uses the layout's confirm button only to close the dialog that shows the release error
    // message.
    private fun showDialogErrorRelease(msg: String) {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_error_release_divergent, null)
        val image: ImageView = dialogView.findViewById(R.id.image)
        val text: TextView = dialogView.findViewById(R.id.text)
        val cancel: Button = dialogView.findViewById(R.id.confirm)

        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)

        image.setColorFilter(resources.getColor(R.color.colorPrimary))
        cancel.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        text.text = msg
        cancel.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    // Hides the loading view left up by the solve and release steps before showing the error.
    override fun releaseFailed(message: String) {
        loading.gone()
        showDialogErrorRelease(message)
    }

    override fun releaseSuccess(profileId: Int, responseMessage: String?) {
        loading.gone()

        // Waits 300 ms before navigating. A release from profile 25 by a user who has role 29
        // opens profile 29 and returns early, skipping checker_home. Any other profile, or a user
        // without role 29, goes to checker_home.
        Handler(mainLooper).postDelayed({
            // Switch to profile 29 when the user holds that role after a release from profile 25
            if (profileId == 25) {
                var hasDefaultProfileSet = ApplicationSingleton.user?.roles?.find { item ->
                    item.id == 29
                }
                hasDefaultProfileSet?.let {
                    toast(this, getString(R.string.changed_profile))
                    openActivityProfile(29)
                    return@postDelayed
                }
            }
            mStartActivity(this, "checker_home")
        }, 300L)
    }

    // Hides the loading view and shows a generic error at the bottom of the root layout.
    override fun onError() {
        loading.gone()
        toastbottom(
            this,
            stringResource(
                this,
                R.string.error_has_occurred
            ), checker_divergent_activity
        )
    }

    // Keeps the loading view up and only changes its text, so the solve and the release look like
    // one operation.
    override fun resolveDivergentSuccess(
        loadId: Int,
        userId: Int?,
        palletId: Int?,
        prevProfileRoleId: Int?,
        isToPrintLoadBarcode: Int?,
        notes: String?
    ) {
        loading.findViewById<TextView>(R.id.loading_text).text =
            getString(R.string.checker_divergent_products_releasing_truck)
        // Passes the callback values by position: userId as quantityOrders, palletId as
        // quantityPlates, prevProfileRoleId as quantityPackages, isToPrintLoadBarcode as
        // quantityFoodPackage and notes as sealCode.
        presenter.releaseLoad(
            loadId = loadId,
            quantityOrders = userId,
            quantityPlates = palletId,
            quantityPackages = prevProfileRoleId,
            quantityFoodPackage = isToPrintLoadBarcode,
            sealCode = notes
        )
    }

    // A failed solve hides the loading view and shows a toast; no release is attempted.
    override fun resolveDivergentFailed() {
        loading.gone()
        toast(
            this,
            getString(R.string.checker_divergent_products_error_approve_divergences)
        )
    }
}
