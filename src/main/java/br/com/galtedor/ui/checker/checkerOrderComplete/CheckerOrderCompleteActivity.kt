/*
 * Shows the orders of the load kept in ApplicationSingleton that sit at one fixed order step, and
 * lets the user approve or refuse each one. onCreate builds the presenter and asks it for the
 * load; the presenter answers through listOrders or one of the result callbacks, and each of those
 * hides the loading view. Approval goes through a confirm dialog straight to the presenter, while
 * refusal opens DialogRefuse, whose onClickConfirm leads to a second dialog listing the reported
 * errors before they are sent. After a successful approve or refuse the whole list is fetched
 * again.
 */
package br.com.galtedor.ui.checker.checkerOrderComplete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.models.mapper.palletCompleteToProduct
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerOrderComplete.adapters.CheckerOrderCompleteItemAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.DialogHelper

import kotlinx.android.synthetic.main.activity_checker_order_complete.*

import unnamed.DialogRefuse

class CheckerOrderCompleteActivity : BaseActivity(), CheckerOrderCompleteContract.View, DialogRefuse.DialogRefuseOnClick {

    /**
     * Assigned once in onCreate; every later use goes through a safe call, so calls made before
     * onCreate do nothing.
     */
    var presenter: CheckerOrderCompleteContract.Presenter? = null
    /**
     * Replaced by a new adapter on every listOrders call rather than updated in place.
     */
    private var adapter: CheckerOrderCompleteItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_order_complete)
        // The presenter casts the application to BaseApp to inject itself, so this screen only
        // works inside that application class.
        presenter = CheckerOrderCompletePresenter(this, this, application)
        configureToolbar(true)
        getOrders()
    }

    private fun getOrders() {
        // With no load stored, nothing happens: no spinner is shown and no request is made.
        ApplicationSingleton.load?.let {
            loading.visible()
            presenter?.getOrders(it.id)
        }
    }

    override fun onItemCheckedAccept(order: Order, view: View) {
        DialogHelper(this)
            .setTitle(R.string.want_to_approve)
            .setNegativeAction { }
            .setPositiveAction {
                loading.visible()
                // The approve request is placed inside the callback handed to
                // startAnimationItemReciclerView with 1000 ms, so it is not sent at the moment the
                // user confirms.
                startAnimationItemReciclerView(view, 1000L) {
                    presenter?.approveOrder(order.id)
                }
            }
            .shouldDismissAfterClick(true)
            .buildDialog()
            .show()
    }

    override fun onItemCheckedReject(order: Order, view: View, position: Int) {
        // The order is converted with palletCompleteToProduct because DialogRefuse works on a
        // Product; the position is handed to it and comes back in onClickConfirm.
        showDialogRefuse(
            palletCompleteToProduct(order), position
        )
    }

    fun showDialogRefuse(product: Product, position: Int) {
        DialogRefuse(product, position, false).show(supportFragmentManager, "dialog_refuse")
    }

    override fun listOrders(load: Load) {
        fillHeader(load)
        // Only orders whose lowercased order_step equals the fixed step string are kept; a null
        // order list or a null step yields no rows.
        val orders =
            load.orders?.filter {
                it.order_step?.lowercase() == "libera\u00e7\u00e3o de caminh\u00e3o"
            } ?: listOf()
        // A reload after approve or refuse rebuilds the adapter, so the handled order disappears
        // only if the server no longer reports it at this step.
        adapter = CheckerOrderCompleteItemAdapter(orders, this)
        recycler_view_complete_orders.layoutManager = LinearLayoutManager(this)
        recycler_view_complete_orders.adapter = adapter
        loading.gone()
    }

    override fun onError() {
        loading.gone()
        Toast.makeText(this, getString(R.string.error_has_occurred), Toast.LENGTH_SHORT).show()
    }

    override fun approveOrderFailed() {
        loading.gone()
        Toast.makeText(this, "Ocorreu um erro ao tentar aprovar. Tente novamente.", Toast.LENGTH_SHORT).show()
    }

    override fun approveOrderSuccess() {
        loading.gone()
        getOrders()
        Toast.makeText(this, "A lista foi aprovada.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Reached from both approve and refuse when the server answers 422.
     */
    override fun listAlreadyFinalized() {
        loading.gone()
        Toast.makeText(this, getString(R.string.list_already_finalized), Toast.LENGTH_SHORT).show()
    }

    override fun refusedFailed() {
        loading.gone()
        Toast.makeText(this, "Ocorreu um erro ao tentar recusar. Tente novamente.", Toast.LENGTH_SHORT).show()
    }

    override fun refusedSuccess() {
        loading.gone()
        getOrders()
        Toast.makeText(this, "A lista foi recusada.", Toast.LENGTH_SHORT).show()
    }

    private fun fillHeader(load: Load) {
        // A null vehicle name or dock falls back to the no_number_prefix resource, while load_code
        // and trip_number are set as they come.
        header.findViewById<TextView>(R.id.tv_stock_detail_truck).text = load.vehicle_name ?: stringResource(R.string.no_number_prefix)
        header.findViewById<TextView>(R.id.tv_stock_detail_load).text = load.load_code
        header.findViewById<TextView>(R.id.tv_stock_detail_dock).text = load.dock ?: stringResource(R.string.no_number_prefix)
        header.findViewById<TextView>(R.id.tv_trip_number).text = load.trip_number
    }

    override fun onClickCancel() {
    }

    /**
     * The position from DialogRefuse is not used here; only the errors and the product go on to
     * the confirmation dialog.
     */
    override fun onClickConfirm(listErrors: ArrayList<RefuseProductModel>, product: Product, position: Int) {
        showDialogConfirmRefuse(listErrors, product)
    }

    private fun showDialogConfirmRefuse(listErrors: ArrayList<RefuseProductModel>, product: Product) {
        // The dialog is created first so the view can be attached with setView before show is
        // called.
        AlertDialog.Builder(this).create().also { dialog ->
            val mView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_confirme_refuse_order_complete, null)
            val layoutRefuseMotives = mView.findViewById<LinearLayoutCompat>(R.id.ll_refuse_order_complete)
            val btnConfirm = mView.findViewById<Button>(R.id.btn_confirme)
            val btnCancel = mView.findViewById<Button>(R.id.btn_cancel)

            dialog.setView(mView)
            // Not cancelable, so only the confirm or cancel button closes it.
            dialog.setCancelable(false)
            // Each error becomes one text line made of a label and its quantity; for example,
            // error_type_id 2 with quantity 3 shows the missing label followed by ": 3". Ids other
            // than 1 to 4 add no line but are still sent on confirm.
            listErrors.forEach { model ->
                when (model.error_type_id) {
                    2 -> {
                        createTextError(
                            layoutRefuseMotives,
                            getString(R.string.error_type_missing) + ": ${model.quantity}"
                        )
                    }
                    1 -> {
                        createTextError(
                            layoutRefuseMotives,
                            getString(R.string.error_type_exceding) + ": ${model.quantity}"
                        )
                    }
                    4 -> {
                        createTextError(
                            layoutRefuseMotives,
                            getString(R.string.error_type_damaged) + ": ${model.quantity}"
                        )
                    }
                    3 -> {
                        createTextError(
                            layoutRefuseMotives,
                            getString(R.string.error_type_inversion) + ": ${model.quantity}"
                        )
                    }
                }
            }
            btnConfirm.setOnClickListener {
                loading.visible()
                // A null order_id is sent as 0. The dialog closes at once, and the outcome arrives
                // later through refusedSuccess, refusedFailed or listAlreadyFinalized.
                presenter?.refusedOrder(product.order_id?.toInt() ?: 0, listErrors)
                dialog.dismiss()
            }
            btnCancel.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Builds one error line in code and appends it to the given container.
     */
    private fun createTextError(layoutRefuseMotives: ViewGroup, text: String) {
        AppCompatTextView(this, null, 0).apply {
            this.text = text
            // The 30 is in pixels, applied as top padding to space the lines apart.
            setPadding(0, 30, 0, 0)
            setTextColor(ContextCompat.getColor(this.context, R.color.black))
            // The textSize property is measured in sp, so 20f scales with the user's font setting.
            textSize = 20f
            layoutRefuseMotives.addView(this)
        }
    }

    override fun clearListErrors(idProduct: Int) {
    }
}
