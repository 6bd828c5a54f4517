/*
 * Shows the products of the order held in ApplicationSingleton and lets the checker approve or
 * refuse each one, either as a first check or, when the "is_validate_correction" extra is set, as
 * a validation of corrections. onCreate asks the presenter for the order's products, and
 * returnOrderProducts fills the header and the list. Taps on list items and answers from the
 * dialogs change each product's check and isCheckLocal flags and the shared listProductError of
 * pending refusals. showButtonFinish recomputes the finish button after every change. The finish
 * button then sends either a finish request or a refusal request through validateOrder.
 */
package br.com.galtedor.ui.checker.checkerQuarantine

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.ErrorProducts
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerQuarantine.adapters.CheckerQuarantineAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import kotlinx.android.synthetic.main.activity_checker_quarantine.*

import unnamed.DialogRefuse

class CheckerQuarantineActivity : BaseActivity(), CheckerQuarantineContract.View, DialogRefuse.DialogRefuseOnClick {

    /**
     * Role label passed to configureToolbar.
     */
    private val ROLE = "CONFERENTE"
    private var presenter: CheckerQuarantinePresenter? = null
    private var mAdapter: CheckerQuarantineAdapter? = null
    private var mOrder: Order? = null
    /**
     * Index into products of the item awaiting an answer in the approve-confirmation dialog;
     * changeToValidateProduct reads it.
     */
    private var mPosition = -1
    /**
     * Index into products of the item whose refusal dialog is open; rejectProduct reads it.
     */
    private var mPositionReject = -1
    /**
     * Holds the same list object as products (both are set from the one argument in
     * returnOrderProducts), so flag changes made through products are seen here by
     * showButtonFinish.
     */
    private var initialProducts: List<Product>? = null
    /**
     * Pending refusals, one entry per error type and product: filled from server errors in
     * getErrorsInList or from DialogRefuse in rejectProduct, and pruned by changeToValidateProduct
     * and clearListErrorsProductId. While it is non-empty, the finish button reads as a refusal.
     */
    private var listProductError = ArrayList<RefuseProductModel>()
    private var isValidateCorrection = false
    private var products: List<Product>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_quarantine)
        configureToolbar(true, ROLE)
        presenter = CheckerQuarantinePresenter(this, this, application)
        // Defaults to false, so the screen runs as a normal first check unless the caller asks for
        // correction validation.
        this.isValidateCorrection = intent.getBooleanExtra("is_validate_correction", false)

        // PEGAR ORDER DO SINGLE TON
        ApplicationSingleton.checkerQuarantinePresenter = presenter!!
        mOrder = ApplicationSingleton.order

        if (mOrder != null) {
            loading.visible()
            this.presenter!!.getOrderProducts(mOrder!!.id)
        }
        ll_header_quarantine.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        linearLayout_box_total.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        ll_qtd_boxes_products.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        ll_assembler_validade.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // In correction mode the tap goes straight to validateOrder with no confirmation;
        // otherwise a yes/no dialog asks first.
        btn_finish_checker_quarantine.setOnClickListener(object: OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if(isValidateCorrection) {
                    validateOrder(mOrder!!, listProductError)
                } else {
                    showDialog(this@CheckerQuarantineActivity.stringResource(R.string.stacker_confirm_dialog_text), false)
                }
            }
        })
    }

    // HEADER
    private fun fillHeader() {
        findViewById<TextView>(R.id.stall_token).text = mOrder!!.token
        findViewById<TextView>(R.id.stall_name).text = mOrder!!.code
        // Falls back to the no-number text when the vehicle is null or empty.
        findViewById<TextView>(R.id.stall_vehicle).text = if (mOrder!!.vehicle != null && mOrder!!.vehicle!!.isNotEmpty()) mOrder!!.vehicle else this.stringResource(R.string.no_number_prefix)
        findViewById<TextView>(R.id.tv_qtd_boxes_products).text = mOrder!!.boxes_quantity.toString()
    }

    // LISTA DE PRODUTOS
    private fun loadList() {
        rv_checker_quarantine.layoutManager = LinearLayoutManager(this)
        // Products are handed to the adapter together with the mode flag, so it can render the
        // mode it is in.
        mAdapter = CheckerQuarantineAdapter(products!!, isValidateCorrection,this)
        rv_checker_quarantine.adapter = mAdapter
        rv_checker_quarantine.setItemViewCacheSize(100)
        orderListBySize()
    }

    /**
     * Sorts in place with the largest integer quantity first: quantities 2 and 5 compare as 2 - 5
     * = -3, so 5 comes first. Each quantity must be non-null and numeric.
     */
    fun orderListBySize() {
        Collections.sort(products
        ) { product1, product2 -> product2.quantity!!.toBigDecimal().toInt() - product1.quantity!!.toBigDecimal().toInt() }
    }


    /**
     * True as soon as any product has check explicitly false; products whose check is null count
     * as error-free.
     */
    private fun containsErrors(): Boolean {
        products!!.forEach {product ->
            if (product.check != null) {
                if (!product.check!!) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Turns the server-reported errors of rejected products into RefuseProductModel entries with
     * type ids 1 exceding, 2 missing, 3 inversion and 4 damaged, the same mapping
     * returnErrorTypeString reverses. Entries are appended, so a second call would add duplicates.
     */
    fun getErrorsInList() {
        // Once set, stays set for the rest of the list
        var hasError = false

        products!!.forEach {product ->
            if (product.check != null) {
                if (!product.check!!) {
                    if (!product.errors.isNullOrEmpty()) {
                        product.errors!!.forEach {
                            hasError = true
                            // Matching uppercases the error text and looks for the resource
                            // string, so the resource must itself be uppercase to match. One error
                            // whose text contains several type strings adds one entry per match.
                            if (it.error!!.uppercase(Locale.getDefault()).contains(this.stringResource(R.string.error_type_exceding))) {
                                listProductError.add(
                                    RefuseProductModel(
                                        null,
                                        product.id!!.toInt(),
                                        1,
                                        it.quantity
                                    )
                                )
                            }
                            if (it.error!!.uppercase(Locale.getDefault()).contains(this.stringResource(R.string.error_type_missing))) {
                                listProductError.add(
                                    RefuseProductModel(
                                        null,
                                        product.id!!.toInt(),
                                        2,
                                        it.quantity
                                    )
                                )
                            }
                            if (it.error!!.uppercase(Locale.getDefault()).contains(this.stringResource(R.string.error_type_inversion))) {
                                listProductError.add(
                                    RefuseProductModel(
                                        null,
                                        product.id!!.toInt(),
                                        3,
                                        it.quantity
                                    )
                                )
                            }
                            if (it.error!!.uppercase(Locale.getDefault()).contains(this.stringResource(R.string.error_type_damaged))) {
                                listProductError.add(
                                    RefuseProductModel(
                                        null,
                                        product.id!!.toInt(),
                                        4,
                                        it.quantity
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // On a returned order, products are auto-approved only until the first product with
            // errors is met; products after it keep their server check.
            if(!hasError && mOrder!!.returned != null && mOrder!!.returned!!) {
                product.check = true
            }
        }
    }
    
    // SELECIONAR / DESMARCAR PRODUTO
    override fun onItemCheckedAccept(position: Int, isChecked: Boolean) {
        if (!containsErrors()) {
            products!![position].isCheckLocal = isChecked
            mAdapter!!.setReject(products!!, position)
            showButtonFinish()
        } else {
            if (products!![position].check != null && !products!![position].check!! || (products!![position].isCheckLocal != null && !products!![position].isCheckLocal!!)) {
                if (!products!![position].errors.isNullOrEmpty()) {
                    mPosition = position
                    showDialog(this.stringResource(R.string.want_approve_product), true)
                    return
                }
            }
            products!![position].isCheckLocal = isChecked
            mAdapter!!.setReject(products!!, position)
            showButtonFinish()
        }
    }

    /**
     * Only records the position and opens the dialog; the product changes when DialogRefuse calls
     * onClickConfirm.
     */
    override fun onItemCheckedReject(position: Int, isChecked: Boolean) {
        mPositionReject = position
        showDialogRefuse(products!![position], position)
    }

    // FINALIZE
    override fun finishSuccess() {
        loading.gone()
        this.toast(this.stringResource(R.string.finished_checker))
        finish()
    }

    override fun finishFailed() {
        loading.gone()
        this.toast(this.stringResource(R.string.error_has_occurred))
    }

    override fun validateSuccess() {
        loading.gone()
        this.toast(this.stringResource(R.string.order_validate_success))
        // Finishes the activity one second later, leaving the success toast on screen.
        Handler().postDelayed({
            finish()
        }, 1000)
    }

    override fun onError() {
        loading.gone()
        this.toast(this.stringResource(R.string.error_has_occurred))
    }

    /**
     * Runs once the presenter has loaded the products. In correction mode the server errors are
     * turned into pending refusals before the list is built.
     */
    override fun returnOrderProducts(products: List<Product>) {
        loading.gone()
        this.initialProducts = products
        this.products = products
        fillHeader()
        // The server's errors become pending refusals once the products are here.
        if (this.isValidateCorrection) {
            getErrorsInList()
            showButtonFinish()
        }
        loadList()
    }

    /**
     * Applies the refusal dialog's result to the product at mPositionReject. A non-empty result
     * becomes the product's displayed errors and is added to the pending refusals; either way, the
     * product ends up marked as rejected both remotely and locally.
     */
    private fun rejectProduct(listError: List<RefuseProductModel>?) {
        if (!listError.isNullOrEmpty()) {
            val errors = ArrayList<ErrorProducts>()
            listError.forEach {
                errors.add(
                    ErrorProducts(
                        returnErrorTypeString(it.error_type_id!!),
                        it.quantity,
                        null,
                        null
                    )
                )
            }
            products!![mPositionReject].errors = errors
            listProductError.addAll(listError)
        } else {
            products!![mPositionReject].check = null
            products!![mPositionReject].isCheckLocal = null
        }
        products!![mPositionReject].check = false
        products!![mPositionReject].isCheckLocal = false
        mAdapter!!.setReject(products!!, mPositionReject)
        showButtonFinish()
    }

    /**
     * Unknown ids map to an empty string, which ends up as the error text shown for that product.
     */
    private fun returnErrorTypeString(errorNumber: Int): String {
        return when(errorNumber) {
            1 -> {
                this.stringResource(R.string.error_type_exceding)
            }
            2 -> {
                this.stringResource(R.string.error_type_missing)
            }
            3 -> {
                this.stringResource(R.string.error_type_inversion)
            }
            4 -> {
                this.stringResource(R.string.error_type_damaged)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Approves the product at mPosition after confirmation: drops every pending refusal for its
     * id, and clears its errors when it was rejected locally.
     */
    private fun changeToValidateProduct() {
        val errorsToRemove = ArrayList<RefuseProductModel>()

        listProductError.forEach { refuseProduct ->
            if (products!![mPosition].id!!.toInt() == refuseProduct.order_product_id)
                // delete listError with order product id
                errorsToRemove.add(refuseProduct)
        }
        listProductError.removeAll(errorsToRemove)

        if (products!![mPosition].isCheckLocal != null && !products!![mPosition].isCheckLocal!!) {
            products!![mPosition].isCheckLocal = true
            products!![mPosition].errors = ArrayList<ErrorProducts>().toList()
        }

        products!![mPosition].check = true
        mAdapter!!.setReject(products!!, mPosition)
        showButtonFinish()
    }

    /**
     * The button is shown only if there is at least one product and every product is approved,
     * locally accepted or has errors. For example, one unchecked product without errors keeps it
     * hidden.
     */
    fun showButtonFinish() {
        var showButton = false

        if (initialProducts!!.isNotEmpty()) {
            showButton = true
            initialProducts!!.forEach { product ->
                if (!((product.check != null && product.check!!) || (product.isCheckLocal != null && product.isCheckLocal!!) || (!product.errors.isNullOrEmpty()))) {
                    showButton = false
                }
            }
        }

        // Pending refusals turn the button gray with the refuse label; with none it shows approve,
        // or the finish-validation text in correction mode.
        if (listProductError.isNotEmpty()) {
            findViewById<Button>(R.id.btn_finish_checker_quarantine).setBackgroundColor(resources.getColor(R.color.gray))
            findViewById<Button>(R.id.btn_finish_checker_quarantine).text = getString(R.string.refuse)
        } else {
            findViewById<Button>(R.id.btn_finish_checker_quarantine).setBackgroundColor(resources.getColor(R.color.colorPrimary))
            findViewById<Button>(R.id.btn_finish_checker_quarantine).text = getString(R.string.approve)
            if (isValidateCorrection) {
                findViewById<Button>(R.id.btn_finish_checker_quarantine).text =
                    stringResource(R.string.finish_validate)
            }
        }

        if (showButton) {
            this@CheckerQuarantineActivity.btn_finish_checker_quarantine.visible()
        } else {
            this@CheckerQuarantineActivity.btn_finish_checker_quarantine.gone()
        }

        // In correction mode, pending refusals always hide the button, whatever the loop above
        // decided.
        if (isValidateCorrection && listProductError.isNotEmpty()) {
            this@CheckerQuarantineActivity.btn_finish_checker_quarantine.gone()
        }
    }

    /**
     * A null list is treated as empty. In correction mode refusals are dropped here, so the order
     * is always finished rather than refused.
     */
    private fun validateOrder(order: Order, listError: List<RefuseProductModel>?) {
        var refusedProduct = listError?.toTypedArray() ?: arrayOf<RefuseProductModel>()
        if(isValidateCorrection) {
            refusedProduct = arrayOf()
        }

        loading.visible()

        // No refusals means the presenter finishes the check; otherwise it sends the refused
        // products for this order id.
        if (refusedProduct.isEmpty()) {
            presenter!!.finishChecker(order, isValidateCorrection)
        } else {
            presenter!!.refusedOrder(order.id, refusedProduct.toList())
        }
    }

    fun showDialogRefuse(product: Product, position: Int) {
        DialogRefuse(product, position, true).show(supportFragmentManager, "dialog_refuse")
    }

    override fun onClickConfirm(listErrors: ArrayList<RefuseProductModel>, product: Product, position: Int) {
        rejectProduct(listErrors)
    }

    override fun onClickCancel() {

    }

    /**
     * Callback from DialogRefuse that removes the pending refusals already held for a product
     * before new ones are chosen.
     */
    override fun clearListErrors(productId: Int) {
        clearListErrorsProductId(productId)
    }

    private fun clearListErrorsProductId(productId: Int) {
        val listFind = ArrayList<RefuseProductModel>()
        listProductError.forEach { refuseProduct ->
            if (productId == refuseProduct.order_product_id) {
                listFind.add(refuseProduct)
            }
        }

        listProductError.removeAll(listFind)
    }

    // DIALOG
    private fun showDialog(title: String, isValidateCorrection: Boolean) {
        val dialogBuilder = AlertDialog.Builder(this).create()
        val layoutInflater = layoutInflater
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_confirmation_checker_quarantine, null)
        val tvTitle = dialogView.findViewById<TextView>(R.id.title)
        val subtitle = dialogView.findViewById<TextView>(R.id.subtitle)
        val button1 = dialogView.findViewById<Button>(R.id.confirm_btn)
        val button2 = dialogView.findViewById<Button>(R.id.negative_btn)
        dialogBuilder.setView(dialogView)
        // Not cancelable, so only the two buttons close it.
        dialogBuilder.setCancelable(false)
        tvTitle.text = title
        subtitle.gone()
        button1.text = this.stringResource(R.string.yes_uppercase)
        button2.text = this.stringResource(R.string.no_uppercase)
        button1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        button1.setOnClickListener {
            if(isValidateCorrection) {
                changeToValidateProduct()
            } else {
                validateOrder(
                    mOrder!!,
                    listProductError
                )
                // The order is marked checked only when it was sent with no refusals; this runs
                // after the request has been started.
                mOrder!!.checked = listProductError.isEmpty()
            }
            dialogBuilder.dismiss()
        }
            
        button2.setOnClickListener { dialogBuilder.dismiss() }
        dialogBuilder.show()
    }
}
