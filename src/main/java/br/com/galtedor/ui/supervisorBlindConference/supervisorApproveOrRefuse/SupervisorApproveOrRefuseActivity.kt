/*
 * Screen where a supervisor approves or refuses the items of the order held in
 * ApplicationSingleton. onCreate builds the presenter and asks it for the products. The presenter
 * then calls back listProducts, which fills the header and creates the adapter, and showButton,
 * scrollToNext and the success or failure callbacks drive the rest. The adapter holds the refusal
 * errors that the product dialog adds through onClickConfirm. The finish button opens a
 * confirmation, and on confirm the order is unblocked when no errors exist, otherwise refused with
 * them. Results show a toast, and a success closes the screen after a delay.
 */
package br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.models.asProduct
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.adapters.SupervisorApproveOrRefuseAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener

import kotlinx.android.synthetic.main.activity_supervisor_approve_or_refuse.*

import unnamed.DialogRefuse

class SupervisorApproveOrRefuseActivity : BaseActivity(), SupervisorApproveOrRefuseContract.View,
        DialogRefuse.DialogRefuseOnClick {

    private var presenter: SupervisorApproveOrRefuseContract.Presenter? = null
    private var mOrder: Order? = null
    /**
     * Stays null until listProducts runs; the confirm and clear callbacks dereference it with !!
     * and so need products loaded first.
     */
    private var mAdapter: SupervisorApproveOrRefuseAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor_approve_or_refuse)
        configureToolbar(true)
        presenter = SupervisorApproveOrRefusePresenter(this, this, application)

        mOrder = ApplicationSingleton.order
        gone(empty_container)

        // Products are requested only when an order exists; without one the loading view is never
        // shown.
        mOrder?.let {
            visible(loading)
            presenter!!.getProducts(mOrder!!.id)
        }

        button_supervisor_approve_refuse_finish.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        button_supervisor_approve_refuse_finish.setOnClickListener {
            showDialogConfirm()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

    /**
     * Hides the dialog title and the loading view, then shows a non-cancelable confirmation whose
     * buttons both dismiss it.
     */
    private fun showDialogConfirm() {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_confirmation_blind_conference, null)
        val textView = dialogLayout.findViewById<TextView>(R.id.text_dialog_title)
        val positiveButton = dialogLayout.findViewById<Button>(R.id.button_dialog_confirm)
        val negativeButton = dialogLayout.findViewById<Button>(R.id.button_dialog_cancel)

        gone(textView)


        gone(loading)
        dialog.setView(dialogLayout)
        dialog.setCancelable(false)

        positiveButton.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        positiveButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                visible(loading)
                // The adapter's error list decides the outcome: an empty list approves (unblocks)
                // the order, and a non-empty one refuses it with those errors.
                if (mAdapter?.listErrors!!.isEmpty()) {
                    presenter!!.unblockOrder(mOrder!!.id)

                } else {
                    presenter!!.refuseOrder(mOrder!!.id, mAdapter?.listErrors!!)
                }
                dialog.dismiss()

            }
        })

        negativeButton.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    override fun onClickCancel() {
        //Nothing todo
    }

    /**
     * Passes the refuse dialog's confirmation to the adapter, which owns the error list and the
     * row at that position.
     */
    override fun onClickConfirm(listErrors: ArrayList<RefuseProductModel>, product: Product, position: Int) {
        mAdapter!!.onClickConfirm(listErrors, product, position)
    }

    private fun fillHeader(product: Product) {
        header_supervisor_approve_refuse_dock.text = product.dock
        header_supervisor_approve_refuse_token.text = mOrder!!.token
        header_supervisor_approve_refuse_code.text = product.order_code
        header_supervisor_approve_refuse_assembler.text = product.assembler_name
        header_supervisor_approve_refuse_checker.text = product.checker_name
    }

    override fun listProducts(list: List<Product>, notListed: List<ProductNotListed>?) {
        gone(loading)
        // The header is read from the first product, so the list must not be empty.
        fillHeader(list[0])

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_supervisor_approve_or_refuse)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val newList = ArrayList<Product>(list)
        // Products not on the order are converted using the last listed product's layer. Their id,
        // name and quantity are copied into product_id, product_name and checked_quantity, so rows
        // read the same fields as listed products.
        notListed?.let { newList.addAll(it.asProduct(list.last().layer).onEach { p -> p.product_id = p.id?.toInt(); p.product_name = p.product; p.checked_quantity = p.quantity }) }

        mAdapter = SupervisorApproveOrRefuseAdapter(this, newList, this)
        recyclerView.adapter = mAdapter
    }

    override fun showButton(list: List<Product>) {
        if (isShowButton(list)) {
            visible(button_supervisor_approve_refuse_finish)
        } else {
            gone(button_supervisor_approve_refuse_finish)
        }
    }

    override fun scrollToNext(position: Int) {
        recycler_view_supervisor_approve_or_refuse.smoothScrollToPosition(position)
    }

    override fun refusedFailed() {
        gone(loading)
        toast(this, stringResource(this, R.string.error_has_occurred))
    }

    override fun refusedSuccess() {
        toast(this, stringResource(this, R.string.list_refused))
        finishActivity()
    }

    override fun unblockFailed() {
        gone(loading)
        toast(this, stringResource(this, R.string.error_has_occurred))
    }

    override fun unblockSuccess() {
        toast(this, stringResource(this, R.string.list_approve))
        finishActivity()
    }

    override fun emptyList() {
        gone(loading)
        toast(this, stringResource(this, R.string.error_has_occurred))
    }

    override fun onError() {
        gone(loading)
        toast(this, stringResource(this, R.string.error_has_occurred))
    }

    /**
     * Calls finish one second later, so the toast posted just before stays on screen while the
     * activity is still open.
     */
    fun finishActivity() {
        Handler().postDelayed(
                {
                    finish()
                },
                1000
        )
    }

    /**
     * Returns true only when every product has approvedOrRefuse set. An empty list returns true.
     */
    fun isShowButton(list: List<Product>): Boolean {
        list.forEach { product: Product ->
            if (product.approvedOrRefuse == null) {
                return false
            }
        }
        return true
    }

    override fun clearListErrors(idProduct: Int) {
        mAdapter!!.clearListErrors(idProduct)
    }
}
