package br.com.galtedor.ui.checker.checkerProduct

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.ErrorType
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.BlindConferenceError
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.models.OrderProductSaveProgress
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.models.asProduct
import br.com.galtedor.models.asProducts
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerProduct.adapters.CheckerApproveInListAdapter
import br.com.galtedor.ui.checker.checkerProduct.adapters.CheckerOrderApproveListAdapter
import br.com.galtedor.ui.checker.checkerProduct.adapters.CheckerProductBlindConferenceAdapter
import br.com.galtedor.ui.checker.checkerProduct.adapters.CheckerProductContainerTypeAdapter
import br.com.galtedor.ui.checker.checkerProductNotFound.SelectProductNotFoundActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.BlindConferenceTypeEnum
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController

import java.util.Locale

import kotlinx.android.synthetic.main.activity_checker_product.*

import unnamed.DialogRefuse

class CheckerProductActivity : BaseActivity(), CheckerProductContract.View, DialogRefuse.DialogRefuseOnClick {

    private val ROLE = "CONFERENTE"
    private val CONTAINER_ID = 5
    private var presenter: CheckerProductPresenter? = null
    private var mOrder: Order? = null
    private var orderId = -1
    var isValidate = false
    var isConferenceAfterRefusal = false
    var position = -1
    private var isBlindConference = false
    private var isAContainer = false
    private var isInQuarantine = false
    private var products: MutableList<Product>? = null
    private var notListedCount = 0
    private var notFoundSource: List<ProductNotFound>? = null
    private var notFoundProducts: List<Product> = listOf()
    private var displayedProducts = mutableListOf<Product>()
    private var listProductError = ArrayList<RefuseProductModel>()
    private var attempts = 0
    private var isAttemptsOver = false
    private var inListAdapter: CheckerApproveInListAdapter? = null
    private var containerAdapter: CheckerProductContainerTypeAdapter? = null
    private var blindAdapter: CheckerProductBlindConferenceAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_product)
        configureToolbar(true, ROLE)
        // The toolbar back arrow saves the list state through this view
        setView(this)
        presenter = CheckerProductPresenter(this, this, application)
        ApplicationSingleton.presenterCheckerProduct = presenter!!
        // Products picked as not found belong to this conference only
        ApplicationSingleton.checkerProductsNotFound = null
        notFoundSource = null

        // PEGAR ORDER DO SINGLE TON
        mOrder = ApplicationSingleton.order
        mOrder?.let { order ->
            orderId = intent.getIntExtra("orderId", order.id)
            isConferenceAfterRefusal = order.refused == true
            isValidate = (order.order_step ?: "").uppercase(Locale.getDefault())
                .contains(stringResource(R.string.order_step_validation_of_correction))
            isInQuarantine = order.quarantine == true
            isAContainer = order.pallet_type_id == CONTAINER_ID
            // A refused order is checked again in the list, also under blind conference
            isBlindConference = ApplicationSingleton.isBlindConference &&
                    ApplicationSingleton.blindConferenceTypeEnum == BlindConferenceTypeEnum.CONFERENCE_BY_QUANTITY &&
                    !isConferenceAfterRefusal
            attempts = order.attempt ?: 0

            fillHeader()
            loading.visible()
            if (isBlindConference) {
                presenter!!.getOrderProductsOrderId(orderId)
            } else {
                presenter!!.getProductsOrderId(orderId)
            }
        }

        val showListToFinish = object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                showListToFinish()
            }
        }
        approve_bay.setOnClickListener(showListToFinish)
        refuse_bay.setOnClickListener(showListToFinish)
        container_type_btn_list_products_finish.setOnClickListener(showListToFinish)

        accept_list_button.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                finishConference()
            }
        })
        refuse_list_button.setOnClickListener {
            view_recycler_view_product_list_checker.gone()
        }

        btn_finalize_blind_conference.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                showDialogConfirm(stringResource(R.string.stacker_confirm_dialog_text), null) { dialog ->
                    View.OnClickListener {
                        dialog.dismiss()
                        finishBlindConference()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Products picked on the not-found screen come back through the singleton
        if (ApplicationSingleton.checkerProductsNotFound !== notFoundSource) {
            notFoundSource = ApplicationSingleton.checkerProductsNotFound
            notFoundProducts = notFoundSource?.asProducts()?.onEach {
                it.isNotFound = true
                it.error_type_id = 5
                it.check = false
            } ?: listOf()
            if (products != null) {
                loadList()
            }
        }
        RefreshController.getInstance().startConstantRefresh(
            {
                presenter?.getLoadsToCheckRelease()
            },
            30000,
            this
        )
    }

    override fun onPause() {
        super.onPause()
        RefreshController.getInstance().stopConstantRefresh()
    }

    // HEADER
    private fun fillHeader() {
        stall_token.text = mOrder!!.token
        stall_name.text = mOrder!!.code
        stall_vehicle.text = if (!mOrder!!.vehicle.isNullOrEmpty()) mOrder!!.vehicle else stringResource(R.string.no_number_prefix)
        tv_qtd_boxes_products.text = mOrder!!.boxes_quantity.toString()
    }

    // LISTA DE PRODUTOS
    override fun listProducts(products: MutableList<Product>, notListed: MutableList<ProductNotListed>) {
        loading.gone()
        // Not-listed products go after the listed ones, under the layer of the last one
        products.addAll(notListed.asProduct(products.lastOrNull()?.layer))
        this.products = products
        notListedCount = notListed.size
        if (isBlindConference) {
            // Quantities saved before count as typed, also for rows not shown yet
            products.forEach { product -> product.checked_quantity?.let { product.quantityTyped = it } }
        } else {
            listProductError = getErrorsInList()
        }
        loadList()
    }

    private fun loadList() {
        displayedProducts = mutableListOf<Product>().apply {
            addAll(products!!)
            addAll(notFoundProducts)
        }
        ApplicationSingleton.productsUnderConference = displayedProducts

        when {
            isBlindConference -> {
                blindAdapter = CheckerProductBlindConferenceAdapter(displayedProducts, notListedCount, true, this)
                blindAdapter!!.isDisableEditText = isAttemptsOver
                rv_list_blind_conference.layoutManager = LinearLayoutManager(this)
                rv_list_blind_conference.adapter = blindAdapter
                rv_list_blind_conference.visible()
                showButtonFinalizeBlind()
            }
            isAContainer -> {
                containerAdapter = CheckerProductContainerTypeAdapter(displayedProducts, this)
                container_type_rv_assembler_quarantine.layoutManager = LinearLayoutManager(this)
                container_type_rv_assembler_quarantine.adapter = containerAdapter
                container_type_rv_assembler_quarantine.visible()
                showButtonFinishContainer()
            }
            else -> {
                inListAdapter = CheckerApproveInListAdapter(displayedProducts, listProductError, this, isInQuarantine, isAContainer)
                rv_list_approve_bay.layoutManager = LinearLayoutManager(this)
                rv_list_approve_bay.adapter = inListAdapter
                rv_list_approve_bay.visible()
                linear_approve_refuse_bay.visible()
                showButton(listProductError)
            }
        }
    }

    /**
     * Refusals already on the products (a refused order or a saved list) are pending refusals of
     * this conference.
     */
    private fun getErrorsInList(): ArrayList<RefuseProductModel> {
        val errors = ArrayList<RefuseProductModel>()
        products!!.forEach { product ->
            if (product.check == false && !product.isNotFound) {
                product.errors?.forEach {
                    errors.add(
                        RefuseProductModel(
                            product.id?.toInt(),
                            null,
                            ErrorType.getErrorTypeFromText(it.error ?: ""),
                            it.quantity,
                            product.box
                        )
                    )
                }
            }
        }
        return errors
    }

    override fun notifyDataChangedStallAdapter() {
        inListAdapter?.notifyDataSetChanged()
    }

    override fun showDialogRefuse(product: Product, isListProduct: Boolean, position: Int) {
        this.position = position
        DialogRefuse(product, position, false).show(supportFragmentManager, "dialog_refuse")
    }

    override fun showButton(products: MutableList<RefuseProductModel>) {
        listProductError = ArrayList(products)
        // A refusal undone in the list leaves its product approved
        this.products?.forEach { product ->
            if (product.check == false && !product.isNotFound &&
                listProductError.none { it.sorted_order_product_id?.toLong() == product.id }
            ) {
                product.check = true
                product.errors = null
            }
        }

        if (listProductError.isEmpty()) {
            approve_bay.visible()
            refuse_bay.gone()
            linear_message_refuse_bay.gone()
        } else {
            approve_bay.gone()
            refuse_bay.visible()
            linear_message_refuse_bay.visible()
        }
    }

    override fun checkboxApproveOrRefuse(product: Product, position: Int, approve: Boolean) {
        this.position = position
        if (approve) {
            if (!product.errors.isNullOrEmpty()) {
                showDialogConfirm(stringResource(R.string.want_approve_product), null) { dialog ->
                    ApproveDialogClickListener(false, this, dialog)
                }
            } else {
                product.check = true
                containerAdapter?.update(position)
            }
        } else {
            showDialogRefuse(product, false, position)
        }
    }

    fun aproveProduct(isListProduct: Boolean, keepErrors: Boolean, position: Int) {
        val product = displayedProducts[position]
        listProductError.removeAll { it.sorted_order_product_id?.toLong() == product.id }
        if (!keepErrors) {
            product.errors = null
        }
        product.check = true
        if (isListProduct) {
            inListAdapter?.fillList(isInQuarantine, isAContainer, displayedProducts, listProductError)
            showButton(listProductError)
        } else {
            containerAdapter?.update(position)
        }
    }

    override fun showButtonFinishContainer() {
        if (displayedProducts.all { it.isNotFound || it.check != null }) {
            container_type_btn_list_products_finish.visible()
        } else {
            container_type_btn_list_products_finish.gone()
        }
    }

    // DIALOG REFUSE
    override fun onClickConfirm(listError: ArrayList<RefuseProductModel>, product: Product, position: Int) {
        listProductError.addAll(listError)
        product.check = false
        if (isAContainer) {
            containerAdapter?.update(position)
        } else {
            inListAdapter?.fillList(isInQuarantine, isAContainer, displayedProducts, listProductError)
            showButton(listProductError)
        }
    }

    override fun onClickCancel() {

    }

    override fun clearListErrors(idProduct: Int) {
        listProductError.removeAll { it.sorted_order_product_id == idProduct }
    }

    // FINALIZE
    private fun isRefuse(): Boolean =
        listProductError.isNotEmpty() || !ApplicationSingleton.checkerProductsNotFound.isNullOrEmpty()

    /**
     * Shows every product with its result before finishing; products not refused in the list count
     * as approved.
     */
    private fun showListToFinish() {
        displayedProducts.forEach {
            if (it.check == null && !it.isNotFound) {
                it.check = true
            }
        }
        rv_list_products.layoutManager = LinearLayoutManager(this)
        rv_list_products.adapter = CheckerOrderApproveListAdapter(displayedProducts)
        accept_list_button.text = if (isRefuse()) getString(R.string.refuse) else getString(R.string.approve)
        view_recycler_view_product_list_checker.visible()
    }

    private fun finishConference() {
        loading.visible()
        // Products picked as not found are sent with the refusal by the presenter
        if (isRefuse()) {
            presenter!!.refusedOrder(orderId, listProductError)
        } else {
            presenter!!.finalizeConference(orderId, true)
        }
    }

    // BLIND CONFERENCE
    override fun onItemTyped(position: Int, editText: EditText) {
        val product = editText.tag as Product
        val quantity = editText.text.toString().toIntOrNull()
        if (quantity != null) {
            product.quantityTyped = quantity
            // The typed quantity replaces the one saved before
            product.checked_quantity = null
            (rv_list_blind_conference.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            if (displayedProducts.size == position + 1) {
                editText.hideKeyboard()
                editText.clearFocus()
            }
        } else {
            product.quantityTyped = null
            editText.error = stringResource(R.string.valid_value_is_necessary)
            toast(stringResource(R.string.valid_value_is_necessary))
        }
        showButtonFinalizeBlind()
    }

    private fun showButtonFinalizeBlind() {
        if (displayedProducts.all { it.quantityTyped != null || it.error_type_id == 5 }) {
            btn_finalize_blind_conference.visible()
        } else {
            btn_finalize_blind_conference.gone()
        }
    }

    private fun finishBlindConference() {
        blindAdapter?.update()
        loading.visible()
        val isAllCorrect = displayedProducts.all { it.error_type_id == 5 || it.quantityTyped == it.quantity } &&
                ApplicationSingleton.checkerProductsNotFound.isNullOrEmpty()
        if (isAllCorrect) {
            presenter!!.finalizeConference(orderId, false)
        } else {
            presenter!!.orderAttempt(orderId)
        }
    }

    override fun orderAttemptReturn() {
        loading.gone()
        attempts++
        val remainingAttempts = ApplicationSingleton.numberAttemptsConference - attempts
        if (remainingAttempts > 0) {
            showRemainingAttemptsDialog(remainingAttempts)
        } else {
            isAttemptsOver = true
            blindAdapter?.isDisableEditText = true
            blindAdapter?.notifyDataSetChanged()
            loading.visible()
            presenter!!.orderBlock(orderId, getBlindConferenceErrors())
        }
    }

    /**
     * One error per product whose typed quantity differs: 1 when more was counted, 2 when less.
     */
    private fun getBlindConferenceErrors(): MutableList<BlindConferenceError> {
        val errors = mutableListOf<BlindConferenceError>()
        displayedProducts.forEach { product ->
            if (product.error_type_id != 5 && product.quantityTyped != product.quantity) {
                val quantityTyped = product.quantityTyped ?: 0
                errors.add(
                    BlindConferenceError(
                        orderId,
                        product.product_id,
                        quantityTyped,
                        product.layer_picker,
                        ApplicationSingleton.user?.user_id,
                        product.box,
                        if (quantityTyped > (product.quantity ?: 0)) 1 else 2
                    )
                )
            }
        }
        return errors
    }

    override fun listErrorsEmpty() {
        presenter!!.finalizeConference(orderId, false)
    }

    override fun blockSuccess(isBlocked: Boolean) {
        loading.gone()
        showBlockOrderDialog()
    }

    override fun blockFailed() {
        loading.gone()
        toast(stringResource(R.string.error_has_occurred))
    }

    override fun finalizeOrderSuccess(isListProduct: Boolean) {
        loading.gone()
        toast(stringResource(R.string.finished_checker))
        if (ApplicationSingleton.isRanking) {
            openRanking(this, "checker_order")
        } else {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    override fun finalizeOrderFailed() {
        loading.gone()
        toast(stringResource(R.string.error_finish_order))
    }

    override fun refusedSuccess() {
        loading.gone()
        toast(stringResource(R.string.list_refused))
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun refusedFailed() {
        loading.gone()
        toast(stringResource(R.string.error_has_occurred))
    }

    override fun listAlreadyFinalized() {
        loading.gone()
        toast(stringResource(R.string.list_already_finalized))
        Handler().postDelayed({
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }, 2000)
    }

    override fun onError() {
        loading.gone()
        toastbottom(stringResource(R.string.error_has_occurred), view_checker_product)
    }

    // SAVE LIST STATE
    override fun saveListState() {
        if (products == null) {
            exit()
            return
        }
        loading.visible()
        loading_text.text = "Salvando progresso..."
        val checkingProgressModel = if (isBlindConference) {
            CheckingProgressModel(null, null, null, products!!.filter { it.error_type_id != 5 && it.quantityTyped != null }
                .map { OrderProductSaveProgress(it.id?.toInt(), it.quantityTyped!!) })
        } else {
            CheckingProgressModel(products!!.filter { it.check == true && !it.isNotFound }.mapNotNull { it.id?.toInt() },
                null, listProductError.toList(), null)
        }
        presenter!!.saveListState(orderId, checkingProgressModel, isBlindConference)
    }

    override fun saveListStateSuccess() {
        loading.gone()
        exit()
    }

    override fun saveListStateError() {
        loading.gone()
        showDialogConfirm("Não foi possível salvar o estado atual da lista.", "Deseja realmente sair?") { dialog ->
            View.OnClickListener {
                dialog.dismiss()
                exit()
            }
        }
    }

    /**
     * When the save came from the logout menu the user is logged out; otherwise the screen closes.
     */
    private fun exit() {
        if (ApplicationSingleton.isLogoff) {
            ApplicationSingleton.isLogoff = false
            logout()
        } else {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    // MENU
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logout_not_found, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_logout_not_found, R.id.menu_action_logout -> {
                ApplicationSingleton.isLogoff = true
                saveListState()
            }
            R.id.menu_gate_add_product_not_found -> {
                ApplicationSingleton.productsUnderConference = displayedProducts
                startActivity(Intent(this, SelectProductNotFoundActivity::class.java))
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // RELEASE
    override fun checkReleaseFromLoads(list: MutableList<Load>) {
        for (load in list) {
            val release = load.released ?: false
            val assembled = load.assembled_percentage?.removeSuffix("%")?.toDouble()
            val checked = load.checked_percentage?.removeSuffix("%")?.toDouble()
            val loaded = load.loaded_percentage?.removeSuffix("%")?.toDouble()
            if (assembled == 100.0 && checked == 100.0 && loaded == 100.0 && !release) {
                showDialogRelease(load)
            }
        }
    }

    private fun showDialogRelease(load: Load) {
        if (!ApplicationSingleton.listLoadsIdDialogRelease.contains(load.id) && !ApplicationSingleton.dialogReleaseAlreadyVisible) {
            ApplicationSingleton.dialogReleaseAlreadyVisible = true
            ApplicationSingleton.addLoadIdDialogRelease(load.id)
            val dialogRelease = AlertDialog.Builder(this).create()
            val dialogView = layoutInflater.inflate(R.layout.dialog_release_truck, null)
            val tvVehicle = dialogView.findViewById<TextView>(R.id.tv_vehicle_release)
            val btnOk = dialogView.findViewById<Button>(R.id.btn_ok_release)
            val icon = dialogView.findViewById<ImageView>(R.id.icon_release)
            val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel_release)
            dialogRelease.setView(dialogView)
            dialogRelease.setCancelable(false)
            dialogRelease.setCanceledOnTouchOutside(false)
            tvVehicle.text = load.vehicle
            btnOk.setOnClickListener {
                if (load.id != ApplicationSingleton.load?.id) {
                    presenter!!.associateLoadToUser(load)
                }
                ApplicationSingleton.dialogReleaseAlreadyVisible = false
                dialogRelease.dismiss()
            }
            btnCancel.setOnClickListener {
                ApplicationSingleton.dialogReleaseAlreadyVisible = false
                dialogRelease.dismiss()
            }
            btnOk.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            icon.setColorFilter(resources.getColor(R.color.colorPrimary))
            dialogRelease.show()
        }
    }

    override fun openCheckerOrder(load: Load) {
        toast(stringResource(R.string.load_associate_user))
        ApplicationSingleton.load = load
        mStartActivity(this, "checker_order")
        finish()
    }

    // DIALOG
    private fun showDialogConfirm(title: String, subtitle: String?, confirmListener: (AlertDialog) -> View.OnClickListener) {
        val dialog = AlertDialog.Builder(this).create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirmation_text, null)
        val tvTitle = dialogView.findViewById<TextView>(R.id.title)
        val tvSubtitle = dialogView.findViewById<TextView>(R.id.subtitle)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok)
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        dialog.setView(dialogView)
        dialog.setCancelable(false)
        tvTitle.text = title
        if (subtitle != null) {
            tvSubtitle.text = subtitle
        } else {
            tvSubtitle.gone()
        }
        btnOk.text = stringResource(R.string.yes_uppercase)
        btnCancel.text = stringResource(R.string.no_uppercase)
        btnOk.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnOk.setOnClickListener(confirmListener(dialog))
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showRemainingAttemptsDialog(remainingAttempts: Int) {
        val dialog = AlertDialog.Builder(this).create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_products_errors_blind_conference, null)
        dialogView.findViewById<TextView>(R.id.message).text =
            stringResource(R.string.incorrect_products).replace("#", remainingAttempts.toString())
        dialogView.findViewById<ImageView>(R.id.action_supervisor).setColorFilter(resources.getColor(R.color.colorPrimary))
        dialogView.findViewById<ImageView>(R.id.image_error).setColorFilter(resources.getColor(R.color.colorPrimary))
        val btnAction = dialogView.findViewById<Button>(R.id.liberate)
        btnAction.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnAction.setOnClickListener { dialog.dismiss() }
        dialog.setView(dialogView)
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun showBlockOrderDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_products_errors_blind_conference, null)
        dialogView.findViewById<TextView>(R.id.message).text = stringResource(R.string.search_supervisor_uppercase)
        val actionSupervisor = dialogView.findViewById<ImageView>(R.id.action_supervisor)
        actionSupervisor.setColorFilter(resources.getColor(R.color.colorPrimary))
        actionSupervisor.visible()
        dialogView.findViewById<ImageView>(R.id.image_error).gone()
        val btnAction = dialogView.findViewById<Button>(R.id.liberate)
        btnAction.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnAction.setOnClickListener {
            Handler().postDelayed({
                toast(stringResource(R.string.order_block))
                dialog.dismiss()
                finish()
            }, 500)
        }
        dialog.setView(dialogView)
        dialog.setCancelable(false)
        dialog.show()
    }
}
