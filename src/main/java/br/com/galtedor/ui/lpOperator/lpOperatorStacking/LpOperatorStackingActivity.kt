/*
 * Lists the products of the order held in ApplicationSingleton and lets the operator finalize its
 * stacking. onCreate fills the header from the order and asks the presenter for products; the
 * presenter answers through listProducts, emptyList or onError. The finalize button opens a
 * confirmation dialog, whose confirm button calls the presenter, which replies through
 * finalizeOrderSucess or finalizeOrderFailed. The companion counter finalizedProducts decides
 * whether the button is enabled on load, and it is reset both in onCreate and after a successful
 * finalize.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorStacking

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.adapters.LpOperatorStackingAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import kotlinx.android.synthetic.main.activity_lp_operator_stacking.*

class LpOperatorStackingActivity : BaseActivity(), LpOperatorStackingContract.View {

    companion object {
        /**
         * Shared by every instance through the companion object, so it must be reset per order
         * rather than relying on a fresh activity.
         */
        var finalizedProducts = 0
    }

    private var presenter: LpOperatorStackingContract.Presenter? = null

    private var order: Order? = null
    private var products: List<Product>? = null
    private var adapter: LpOperatorStackingAdapter? = null
    private var isReturned: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lp_operator_stacking)

        configureToolbar(true)
        // Clears any count left from an earlier order before this one is loaded.
        finalizedProducts = 0

        presenter = LpOperatorStackingPresenter(this, this, this.application)

        order = ApplicationSingleton.order
        loading.visible()

        // Get list of products in the order
        if (order != null) {
            // Setup header fields and get products
            fillHeaderFields()
            // A null returned flag counts as false, so only an explicitly returned order has its
            // checked products counted.
            isReturned = order!!.returned != null && order!!.returned!!
            // The answer arrives later in listProducts, emptyList or onError, and the loading view
            // stays visible until one of them runs.
            presenter!!.getProducts(order!!.id)
        } else {
            // With no order nothing is fetched; onError just hides loading and shows the error
            // toast.
            onError()
        }

        // Ask for confirmation before finalizing
        finalize_button.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                showDialogFinalize()
            }
        })

        val resources = resources
        tv_pallet_kind_stacker_list_product.setBackgroundColor(
                resources.getColor(R.color.colorPrimary)
        )
        // The button starts in the disabled color, and listProducts switches it to the primary
        // color only when every product counts as finalized.
        finalize_button.setBackgroundColor(
            resources.getColor(R.color.primary_disabled)
        )
    }

    // Adds one per product whose check_ok is true; null and false are skipped. With check_ok true,
    // null, true the count grows by 2. products must already be set, which holds because
    // listProducts assigns it first.
    private fun getFinalizedProducts() {
        for (product in products!!) {
            if (product.check_ok != null && product.check_ok!!) {
                finalizedProducts++
            }
        }
    }

    fun showDialogFinalize() {

        val dialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_lp_operator_finalize, null)

        val title = dialogView.findViewById(R.id.title) as TextView
        val info = dialogView.findViewById(R.id.tv_message_box_password_env_dialog) as TextView

        val confirmbtn = dialogView.findViewById(R.id.tvConfirm) as Button
        val cancelbtn = dialogView.findViewById(R.id.tvCancel) as Button

        dialog.setView(dialogView)
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false)
        title.text = getString(R.string.stacker_confirm_dialog_text)
        info.gone()

        val resources = resources
        confirmbtn.setBackgroundColor(
                resources.getColor(R.color.colorPrimary)
        )

        cancelbtn.setOnClickListener{dialog.dismiss()}
        confirmbtn.setOnClickListener{
            // This only starts the request; the dialog closes at once, and the outcome is shown
            // later by finalizeOrderSucess or finalizeOrderFailed.
            finalizeOrder()
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun listProducts(products: List<Product>) {
        // Save products
        loading.gone()
        this.products = products

        // Only returned orders are counted here, so for other orders the count stays 0. For a
        // returned order with 4 products all checked, 4 == 4 enables the button; an empty list
        // never arrives because the presenter calls emptyList instead.
        if (isReturned) getFinalizedProducts()
        if (finalizedProducts == products.size) {
            finalize_button.isEnabled = true
            finalize_button.setBackgroundColor(
                resources.getColor(R.color.colorPrimary)
            )
        }

        // The adapter is given the finalize button itself, not just the products.
        adapter = LpOperatorStackingAdapter(products, finalize_button)

        // Create list adapter and add to view
        recycler_view_lp_operator_stacking.layoutManager = LinearLayoutManager(this)
        recycler_view_lp_operator_stacking.adapter = adapter
    }

    fun fillHeaderFields() {
        // Assumes order is non-null, which holds because onCreate calls this only after its null
        // check.
        val heads = order!!
        token_text.text = heads.token
        order_text.text = heads.code
        dock_text.text = heads.dock
        vehicle_text.text = heads.vehicle
        tv_pallet_kind_stacker_list_product.text = heads.pallet_type
    }

    fun finalizeOrder() {
        loading.visible()

        // Sends the whole order with isFirst true and vehicleChanged false; loading stays visible
        // until the presenter calls back.
        presenter!!.finalizeOrder(order!!, true, false)
    }

    override fun finalizeOrderFailed() {
        loading.gone()
        toastbottom(this, stringResource(this, R.string.error_finish_order), view_lp_operator_stacking)
    }

    override fun finalizeOrderSucess() {
        loading.gone()
        // The counter is cleared before leaving, so the next order starts from zero; the screen
        // opened next depends on ApplicationSingleton.isRanking.
        finalizedProducts = 0
        toast(this, stringResource(this, R.string.stacking_completed_uppercase))
        if (ApplicationSingleton.isRanking) {
            openRanking(this, "lp_operator_home")
        } else {
            mStartActivity(this, "lp_operator_home")
        }

    }

    override fun onError() {
        loading.gone()
        toastbottom(this, stringResource(this, R.string.error_has_occurred), view_lp_operator_stacking)
    }

    override fun emptyList() {
        loading.gone()
        // Reached when the response is null or has no products, so no list is built and the button
        // keeps its disabled color.
        toastbottom(this, stringResource(this, R.string.empty_products), view_lp_operator_stacking)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }
}
