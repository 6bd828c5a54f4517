/*
 * Runs the assembler's home screen. It loads orders through the presenter and splits them into a
 * refused list and an available list. While the screen is resumed, it polls for orders every
 * minute. Tapping an order leads to one of three paths: a summary dialog of its products, a token
 * dialog (typed or scanned, then confirmed and sent with setTokenOrder), or a mount dialog for
 * orders that already have a token. Events pushed through the View contract open modal dialogs,
 * and the paused event saves checklist progress before routing by role and pallet type. Shared
 * state lives in ApplicationSingleton, mainly order, presenterOrder, assemblerContext,
 * currentAssemblerActivity and roleIdRefuse.
 */
package br.com.galtedor.ui.assembler.assemblerHome

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.asProduct
import br.com.galtedor.services.EasyService
import br.com.galtedor.ui.assembler.assemblerHome.adapters.AssemblerOrderAdapter
import br.com.galtedor.ui.assembler.assemblerHome.adapters.AssemblerOrderRefusedAdapter
import br.com.galtedor.ui.assembler.assemblerHome.adapters.AssemblerOrderRefusedInfoAdapter
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.HeaderItemDecoration
import br.com.galtedor.utils.Notification
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController

import com.google.zxing.integration.android.IntentIntegrator

import kotlinx.android.synthetic.main.activity_assembler_home_new.*

class AssemblerHomeActivity : BaseActivity(), AssemblerHomeContract.View {

    // Created in onCreate and also stored in ApplicationSingleton.presenterOrder, which is where
    // the polling lambda calls getOrdersReconnect.
    private lateinit var presenter: AssemblerHomeContract.Presenter
    // Non-refused orders from the latest listOrder call. buildListOrders force-unwraps this, so
    // listOrder must have run first.
    private var mOrders: List<Order>? = null
    // Refused orders from the latest listing. buildListRefused force-unwraps this and is only
    // called when the list is non-empty.
    private var mOrdersRefused: List<Order>? = null
    // Order last tapped in either list. Token setting, saveListProgress,
    // tokenSuccessfullyAssociated and startRefresh's returned/paused check all read it.
    private var mOrder: Order? = null
    // Both adapters are rebuilt on each listing. The fields keep the current ones so listOrder can
    // empty them first.
    private var adapter: AssemblerOrderAdapter? = null
    private var adapterRefused: AssemblerOrderRefusedAdapter? = null
    // Token confirmation dialog. closeDialogs dismisses this one together with dialogToken and
    // dialogMount.
    private var dialog: AlertDialog? = null
    // Layered product summary of an awaiting order. closeDialogs does not close it; it closes only
    // through its own button or through listOrder.
    private var resumeProductsDialog: AlertDialog? = null
    private var dialogMount: AlertDialog? = null
    private var dialogToken: AlertDialog? = null
    private lateinit var view: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The root is inflated by hand and passed to setContentView, so the synthetic view
        // accessors below resolve against this hierarchy.
        view = View.inflate(this, R.layout.activity_assembler_home_new, null)

        setContentView(view)
        configureToolbar(false)

        presenter = AssemblerHomePresenter(this, this, application)
        // Publishing the presenter globally lets the refresh callback and other holders of
        // ApplicationSingleton reach it.
        ApplicationSingleton.presenterOrder = presenter

        ApplicationSingleton.isSeparatorRole = false
        // This context is later used to build several dialogs and is passed to mStartActivity in
        // directTheRefuse.
        ApplicationSingleton.assemblerContext = this

        upload_order_button.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        upload_order_button.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The transparent frame, given an empty click listener, swallows taps until
                // enterQueue answers. Each of enterQueueSuccess, alreadyInQueue, enterQueueFailed
                // and onError hides it again.
                frame_transparent_no_click.visible()
                frame_transparent_no_click.setOnClickListener { }
                loading.visible()
                presenter.enterQueue()
            }
        })

        assembler_home_swipe.setOnRefreshListener {
            // The swipe spinner is stopped at once and the loading view shows progress instead;
            // listOrder makes it invisible when data arrives.
            assembler_home_swipe.isRefreshing = false
            loading.visible()
            presenter.getOrders()
        }

        iv_orders_not_empty.setColorFilter(resources.getColor(R.color.colorPrimary))
    }

    override fun onResume() {
        super.onResume()
        // The service is started only when it is not already running and the app is in the
        // foreground.
        if (!EasyService.isRunning && !appIsInBackground) {
            startService(Intent(baseContext, EasyService::class.java))
        }

        // Polls every 60000 ms, which is one minute. Each tick asks the global presenter to
        // reconnect, then refetches the orders. onPause and stopRefresh stop it; only onResume
        // starts it again.
        RefreshController.getInstance().startConstantRefresh(
            {
                ApplicationSingleton.presenterOrder?.getOrdersReconnect()
                presenter.getOrders()
            },
            60000,
            this
        )

        // Clearing the selected order on every resume means the id-keyed events (sequence reset,
        // change user) match nothing until an order is chosen again.
        ApplicationSingleton.order = null

        // With no logged-in user it jumps to login and does not fetch orders.
        if (ApplicationSingleton.user == null) {
            mStartActivity(this, "login")
        } else {
            loading.visible()
            presenter.getOrders()
        }

        // Used as the context for showDialogPaused and showDialogExitConfirm.
        ApplicationSingleton.currentAssemblerActivity = this
    }

    override fun onPause() {
        super.onPause()
        RefreshController.getInstance().stopConstantRefresh()
    }

    private fun clearNotification() {
        // Clears the notification 5000 ms later. Handler() with no argument binds to the current
        // thread's looper; listOrder, which calls this, runs on the UI thread because it touches
        // views.
        Handler().postDelayed({
            Notification().clearNotification(this)
        }, 5000L)
    }

    override fun onItemClick(order: Order) {
        mOrder = order
        ApplicationSingleton.order = order

        // An order without a token asks for one first. An order with a token stops polling and
        // opens the mount dialog. A missing pallet_type is shown as empty text.
        if (order.token.isNullOrEmpty()) {
            showDialogToken()
        } else {
            stopRefresh()
            // The non-null assertion holds here because the branch is only reached when
            // isNullOrEmpty was false.
            showDialogMount(order.token!!, order.pallet_type ?: "", order.refused)
        }
    }

    // Presenter reply to getProducts from onAwaitItemClick. Shows a non-cancelable list of the
    // order's products grouped by layer under sticky headers.
    override fun listProducts(
        mProducts: List<Product>,
        palletTypeId: Int?,
        notListed: List<ProductNotListed>?
    ) {
        // Releases the tap blocker raised in onAwaitItemClick.
        frame_transparent_no_click.gone()
        resumeProductsDialog = AlertDialog.Builder(this).create()

        val mView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_assembler_refused_info, null)
        val recyclerView: RecyclerView = mView.findViewById(R.id.recyclerView_list_products)

        val btnClose: Button = mView.findViewById(R.id.btn_close)

        recyclerView.layoutManager = LinearLayoutManager(this)

        val allProducts = ArrayList<Product>()

        allProducts.addAll(mProducts)

        val validateActions =
            (notListed != null)

        // Not-listed products are converted with the layer of the last listed product and appended
        // after it. They share its section header unless their converted layer differs.
        if (validateActions) {
            allProducts.addAll(
                notListed!!.asProduct(mProducts.last().layer)
            )
        }

        recyclerView.adapter = AssemblerOrderRefusedInfoAdapter(allProducts)
        // The section callback indexes allProducts, so it must get the same list the adapter
        // displays; otherwise headers and rows would fall out of step.
        recyclerView.addItemDecoration(
            HeaderItemDecoration(
                true,
                getSectionCallback(allProducts, palletTypeId),
                this
            )
        )

        resumeProductsDialog?.setView(mView)
        resumeProductsDialog?.setCancelable(false)

        btnClose.setOnClickListener {
            resumeProductsDialog?.dismiss()
        }

        resumeProductsDialog?.show()
    }

    override fun userNotFoundDoLoginAgain() {
        Toast.makeText(
            this,
            getString(R.string.login_no_user_found_do_login_again),
            Toast.LENGTH_LONG
        ).show()
        isLogoff = false
        logout()
    }

    override fun onAwaitItemClick(order: Order) {
        // Blocks taps until listProducts hides the frame, or until onError does if the fetch
        // fails.
        frame_transparent_no_click.visible()
        presenter.getProducts(order.id, order.pallet_type_id)
    }

    // A header starts at position 0 and wherever a product's layer differs from the one before.
    // For layers [1,1,2,2,3], headers land at positions 0, 2 and 4. The header text comes from
    // getLayerSinal with the layer as Int (1 when null) and the pallet type id.
    private fun getSectionCallback(
        products: List<Product>,
        palletTypeId: Int?
    ): HeaderItemDecoration.SectionCallback {
        return object : HeaderItemDecoration.SectionCallback {
            override fun isSection(position: Int): Boolean {
                return position == 0 || products[position].layer != products[position - 1].layer
            }

            override fun getSectionHeader(position: Int): CharSequence {
                return getLayerSinal(
                    products[position].layer?.toInt() ?: 1,
                    palletTypeId
                )
            }
        }
    }

    // Shows the order's token and pallet type. Confirming skips association and navigates at once,
    // keeping the order's existing token.
    fun showDialogMount(token: String, type: String, refused: Boolean?) {

        dialogMount = AlertDialog.Builder(this).create()
        val mView = layoutInflater.inflate(R.layout.dialog_order_with_token, null)

        val tokenText = mView.findViewById<TextView>(R.id.tv_order_token)
        val palletType = mView.findViewById<TextView>(R.id.tv_order_palletType)
        val btnConfirm = mView.findViewById<Button>(R.id.btn_confirm)
        val ivDismiss = mView.findViewById<ImageView>(R.id.iv_order_with_token)

        // startRefresh does not restart the one-minute polling that onItemClick stopped. It only
        // clears ApplicationSingleton.order and runs a single fetch.
        startRefresh()

        dialogMount?.setView(mView)
        dialogMount?.setCancelable(false)

        tokenText.text = token
        palletType.text = type

        // Only an explicit true changes the label; null or false keeps the layout's text.
        if (refused == true) {
            btnConfirm.text = stringResource(this, R.string.correct_uppercase)
        }

        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        ivDismiss.setColorFilter(resources.getColor(R.color.colorPrimary))

        btnConfirm.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Passing null keeps mOrder's token as it is and goes straight to the quarantine
                // or build screen.
                tokenSuccessfullyAssociated(null)
            }
        })

        dialogMount?.show()
    }

    // Presenter reply with the current orders. A null list is handled like an empty one.
    override fun listOrder(list: List<Order>?) {

        val isResumeProductsDialogShowing = resumeProductsDialog?.isShowing == true

        // An open product summary closes once no order in the new list is waiting validation; a
        // null list also closes it.
        if (isResumeProductsDialogShowing) {
            var noOrderWaitingValidation = true

            list?.forEach {
                if (it.waiting_validation == true) {
                    noOrderWaitingValidation = false
                }
            }

            if (noOrderWaitingValidation) {
                resumeProductsDialog?.dismiss()
            }
        }

        loading.invisible()

        val mAux = ArrayList<Order>()
        val auxOrdersRefused = ArrayList<Order>()

        // The old adapters are emptied before new ones are built, so stale rows disappear even if
        // a rebuild is skipped.
        adapter?.update(ArrayList<Order>().toList())
        adapterRefused?.update(ArrayList<Order>().toList())

        // refused == true goes to the refused list; false or null goes to the available list.
        list?.forEach {
            if (it.refused == true) {
                auxOrdersRefused.add(it)
            } else {
                mAux.add(it)
            }
        }

        // roleIdRefuse mirrors the current roleId while any refused order exists, and is null
        // otherwise.
        if (auxOrdersRefused.isNotEmpty()) {
            ApplicationSingleton.roleIdRefuse = ApplicationSingleton.roleId
        } else {
            ApplicationSingleton.roleIdRefuse = null
        }

        mOrders = mAux.toList()
        mOrdersRefused = auxOrdersRefused.toList()

        // Order matters: buildListOrders always shows the list layout, then listRefusedOrders
        // swaps it for the queue image when both lists are empty.
        buildListOrders()
        listRefusedOrders(mOrdersRefused)
        clearNotification()
    }

    fun listRefusedOrders(mOrdersRefused: List<Order>?) {
        this.mOrdersRefused = mOrdersRefused
        // When both lists are empty, the queue-request image replaces the list layout.
        if (mOrders.isNullOrEmpty() && this.mOrdersRefused.isNullOrEmpty()) {
            layout_list_orders_avaible_refused.gone()
            layout_image_request_queue.visible()
        } else {
            layout_list_orders_avaible_refused.visible()
            layout_image_request_queue.gone()
        }

        // Without refused orders the list sits at bias 0.1 and the overlay is gone. With refused
        // orders the bias is 0.4, and the overlay with an empty click listener swallows taps on
        // what it covers.
        if (this.mOrdersRefused.isNullOrEmpty()) {
            changeVerticalBias(0.1f)
            fragment_no_click_list.gone()
        } else {
            buildListRefused()
            changeVerticalBias(0.4f)
            fragment_no_click_list.visible()
            fragment_no_click_list.setOnClickListener { }
        }
    }

    fun buildListOrders() {
        layout_image_request_queue.gone()
        layout_list_orders_avaible_refused.visible()
        recyclerView_list_avaible.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter gets this activity as its listener, which receives onItemClick and
        // onAwaitItemClick.
        adapter = AssemblerOrderAdapter(mOrders!!, this)
        recyclerView_list_avaible.adapter = adapter
    }

    fun buildListRefused() {
        recyclerView_list_refused.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapterRefused = AssemblerOrderRefusedAdapter(mOrdersRefused!!, this)
        recyclerView_list_refused.adapter = adapterRefused
    }

    // Clones the container's current constraints, sets the vertical bias (0 top to 1 bottom) of
    // recyclerview_orders, and applies them back. If the container is not found, it does nothing.
    private fun changeVerticalBias(vertical: Float) {
        val constraintLayout: ConstraintLayout? = findViewById(R.id.assembler_home_new_container)
        if (constraintLayout != null) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.setVerticalBias(R.id.recyclerview_orders, vertical)
            constraintSet.applyTo(constraintLayout)
        }
    }

    override fun enterQueueSuccess() {
        frame_transparent_no_click.gone()
        loading.gone()
        toast(this, stringResource(this, R.string.enter_queue_success))
        // A successful queue entry leaves this screen for the queue screen.
        mStartActivity(this, "assembler_queue")
    }

    override fun alreadyInQueue(message: String) {
        frame_transparent_no_click.gone()
        loading.gone()
        toast(this, message)
        // Every message is shown, but only one containing that exact phrase also opens the queue
        // screen.
        if (message.contains("já está na fila")) {
            mStartActivity(this, "assembler_queue")
        }
    }

    override fun enterQueueFailed() {
        frame_transparent_no_click.gone()
        loading.gone()
        toast(this, stringResource(this, R.string.enter_queue_failed))
    }

    // Dismissing dialogs that were never shown or created is harmless because of the null-safe
    // calls.
    fun closeDialogs() {
        dialogToken?.dismiss()
        dialog?.dismiss()
        dialogMount?.dismiss()
    }

    override fun onError() {
        frame_transparent_no_click.gone()
        loading.gone()
        toastbottom(
            this,
            stringResource(this, R.string.error_has_occurred),
            assembler_home_new_container
        )
    }

    // Runs a single order fetch, skipped when the selected order is returned or paused (each null
    // counts as false). Clearing ApplicationSingleton.order here means it stays null while the
    // token or mount dialogs are open, until tokenSuccessfullyAssociated sets it again.
    fun startRefresh() {
        loading.visible()
        ApplicationSingleton.order = null
        if (mOrder?.returned ?: false || mOrder?.paused ?: false) {
            return
        }
        presenter.getOrders()
    }

    // Stops the one-minute polling; nothing in this class restarts it except onResume.
    fun stopRefresh() {
        RefreshController.getInstance().stopConstantRefresh()
    }

    // Asks for the order's token, either typed in or read by the scanner from the field's end
    // drawable. A non-empty value goes on to showDialog for confirmation.
    fun showDialogToken() {
        dialogToken = AlertDialog.Builder(this).create()
        val mView = layoutInflater.inflate(R.layout.dialog_associate_order_token, null)

        val btnConfirm = mView.findViewById<Button>(R.id.btn_confirm)
        val btnCancel = mView.findViewById<Button>(R.id.btn_decline)
        val etToken = mView.findViewById<EditText>(R.id.et_token)
        val palletType = mView.findViewById<TextView>(R.id.tv_pallet_type)

        // Tapping the drawable at the end of the field opens the scanner
        etToken.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    if (event.rawX >= etToken.right - etToken.compoundDrawables[2].bounds.width()) {
                        scanBarcodeQrCode()
                        return true
                    }
                }
                return false
            }
        })

        startRefresh()

        dialogToken?.setView(mView)
        dialogToken?.setCancelable(false)
        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // onItemClick sets mOrder just before this dialog opens, which the non-null assertion
        // relies on.
        val palletTypeName = mOrder!!.pallet_type

        // A null or empty pallet type hides the label instead of showing blank text.
        if (palletTypeName.isNullOrEmpty()) {
            palletType.gone()
        } else {
            palletType.text = mOrder!!.pallet_type
        }

        btnConfirm.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // An empty field only shows a toast. Otherwise the token dialog stays open under
                // the confirmation dialog until closeDialogs closes both.
                if (etToken.text.toString().isEmpty()) {
                    toast(this@AssemblerHomeActivity, stringResource(this@AssemblerHomeActivity, R.string.enter_number_token))
                } else {
                    hideKeyboard(mView)
                    showDialog(etToken.text.toString())
                }
            }
        })

        btnCancel.setOnClickListener {
            dialogToken?.dismiss()
        }

        dialogToken?.show()
    }

    // Handles the scanner result only when resultCode is RESULT_OK. Null contents give an error
    // toast; any other content goes to the same confirmation dialog as a typed token.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
            result?.apply {
                if (result.contents == null) {
                    toast(this@AssemblerHomeActivity, this@AssemblerHomeActivity.getString(R.string.common_error_reading_token))
                } else {
                    showDialog(result.contents)
                }
            } ?: run {
                super.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    // On confirm it shows loading, sends the token, and closes the token, confirmation and mount
    // dialogs. The presenter answers through tokenSuccessfullyAssociated or tokenInUse.
    fun showDialog(token: String) {
        dialog = AlertDialog.Builder(this).create()
        val mView = layoutInflater.inflate(R.layout.dialog_confirmation_assembler_home, null)

        val title = mView.findViewById<TextView>(R.id.title)
        val message = mView.findViewById<TextView>(R.id.text)
        val btnConfirm = mView.findViewById<Button>(R.id.btn_confirm)
        val btnDecline = mView.findViewById<Button>(R.id.btn_decline)

        startRefresh()

        dialog?.setView(mView)
        dialog?.setCancelable(false)
        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        title.text = stringResource(this, R.string.confirm_token)
        message.text = "${stringResource(this, R.string.common_token)}: $token"

        btnConfirm.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                loading.visible()
                setToken(token)
                closeDialogs()
            }
        })

        btnDecline.setOnClickListener {
            dialog?.dismiss()
        }

        dialog?.show()
    }

    // Does nothing when no order is selected.
    fun setToken(token: String) {
        mOrder?.let { order -> presenter?.setTokenOrder(order, token) }
    }

    // Paused-order event, ignored when the selected order is refused. runOnUiThread allows the
    // call from any thread. The flag is set in showDialogPaused and not reset in this class, so
    // later events show nothing.
    override fun openAssemblerHomeActivity(palletType: String) {

        if (ApplicationSingleton.order?.refused == true) {
            return
        }

        runOnUiThread {
            if (!ApplicationSingleton.isAlreadyShowDialogRefuse) {
                showDialogPaused(palletType)
            }
        }
    }

    // Only the id comparison gates this event; it opens the dialog only for the selected order.
    override fun openAssemblerHomeSequenceReseted(id: Int) {
        // The event is ignored when no order is selected. The dialog opens only for the order
        // whose id matches the event.
        if (ApplicationSingleton.order?.id == id) {
            runOnUiThread {
                showDialogSequenceReseted()
            }
        }
    }

    override fun openAssemblerHomeChangeUser(id: Int) {
        if (ApplicationSingleton.order?.id == id) {
            runOnUiThread {
                showDialogExitChangeUser()
            }
        }
    }

    // Unlike the id-keyed events, this one opens its dialog whatever order is selected.
    override fun openAssemblerHomeUserNotAssociated() {
        runOnUiThread {
            showDialogUserNotAssociated()
        }
    }

    // Confirming restarts the assembler home and finishes this instance, which gives a fresh
    // screen and state.
    private fun showDialogChangeToken() {
        val dialog = AlertDialog.Builder(ApplicationSingleton.assemblerContext).create()
        val mView = layoutInflater.inflate(R.layout.dialog_change_token, null)

        val btnConfirm = mView.findViewById<Button>(R.id.btn_ok)
        val btnDismiss = mView.findViewById<ImageView>(R.id.iv_change_token)

        dialog.setView(mView)
        dialog.setCancelable(false)

        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnDismiss.setColorFilter(resources.getColor(R.color.colorPrimary))

        btnConfirm.setOnClickListener {
            mStartActivity(this, "assembler_home")
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    private fun showDialogExitChangeUser() {
        val dialog = AlertDialog.Builder(ApplicationSingleton.assemblerContext).create()
        val mView = layoutInflater.inflate(R.layout.dialog_exit_change_user, null)

        val btnConfirm = mView.findViewById<Button>(R.id.btn_ok)
        val btnDismiss = mView.findViewById<ImageView>(R.id.iv_exit_change_user)

        dialog.setView(mView)
        dialog.setCancelable(false)

        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnDismiss.setColorFilter(resources.getColor(R.color.colorPrimary))

        btnConfirm.setOnClickListener {
            mStartActivity(this, "assembler_home")
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    // Reuses the change-user layout, hides its title and swaps in the not-associated text.
    private fun showDialogUserNotAssociated() {
        val dialog = AlertDialog.Builder(ApplicationSingleton.assemblerContext).create()
        val mView = layoutInflater.inflate(R.layout.dialog_exit_change_user, null)

        val btnConfirm = mView.findViewById<Button>(R.id.btn_ok)
        val btnDismiss = mView.findViewById<ImageView>(R.id.iv_exit_change_user)
        val title = mView.findViewById<TextView>(R.id.tv_dialog_title)
        val text = mView.findViewById<TextView>(R.id.tv_dialog_text)

        title.gone()

        text.text = getString(R.string.assembler_home_list_not_associated_user)

        dialog.setView(mView)
        dialog.setCancelable(false)

        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnDismiss.setColorFilter(resources.getColor(R.color.colorPrimary))

        btnConfirm.setOnClickListener {
            mStartActivity(this, "assembler_home")
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    fun showDialogSequenceReseted() {
        val dialog = AlertDialog.Builder(ApplicationSingleton.assemblerContext).create()
        val mView = layoutInflater.inflate(R.layout.dialog_load_reseted, null)

        val btnConfirm = mView.findViewById<Button>(R.id.btn_ok)
        val btnDismiss = mView.findViewById<ImageView>(R.id.iv_load_reseted)

        dialog.setView(mView)
        dialog.setCancelable(false)

        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnDismiss.setColorFilter(resources.getColor(R.color.colorPrimary))

        btnConfirm.setOnClickListener {
            mStartActivity(this, "assembler_home")
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    // Sets the shown-once flag and closes the token, confirmation and mount dialogs before showing
    // itself. Confirming starts the save-progress path.
    fun showDialogPaused(palletType: String) {
        val dialog = AlertDialog.Builder(ApplicationSingleton.currentAssemblerActivity).create()
        val mView = layoutInflater.inflate(R.layout.dialog_paused, null)

        val btnConfirm = mView.findViewById<Button>(R.id.btn_ok)
        val btnDismiss = mView.findViewById<ImageView>(R.id.iv_paused)

        ApplicationSingleton.isAlreadyShowDialogRefuse = true

        dialog.setView(mView)
        dialog.setCancelable(false)

        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnDismiss.setColorFilter(resources.getColor(R.color.colorPrimary))

        closeDialogs()

        btnConfirm.setOnClickListener {
            saveListProgress(palletType)
            dialog.dismiss()
        }

        dialog.show()
    }

    // With no selected order or no saved checklist progress it routes at once. Otherwise it saves
    // through the presenter, whose reply is saveProgressSuccess or saveProgressFailed.
    private fun saveListProgress(palletType: String) {
        if (mOrder == null) {
            directTheRefuse(palletType)
            return
        }

        val progress = ApplicationSingleton.checkingProgressAssembler
        if (progress == null) {
            directTheRefuse(palletType)
            return
        }

        // Changes the text inside the shared loading view while the save runs.
        loading.findViewById<TextView>(R.id.loading_text).text = "Salvando progresso..."

        presenter.saveProgress(mOrder!!.id, progress, palletType)
    }

    override fun saveProgressFailed(palletType: String) {
        loading.gone()
        showDialogExitConfirm(palletType)
    }

    // Yes retries the save with the loading view shown again; No gives up and routes without
    // saving.
    private fun showDialogExitConfirm(palletType: String) {
        val dialog = AlertDialog.Builder(ApplicationSingleton.currentAssemblerActivity).create()
        val mView = layoutInflater.inflate(R.layout.dialog_confirmation_assembler_home, null)

        val title = mView.findViewById<TextView>(R.id.title)
        val text = mView.findViewById<TextView>(R.id.text)
        val btnConfirm = mView.findViewById<Button>(R.id.btn_confirm)
        val btnDecline = mView.findViewById<Button>(R.id.btn_decline)

        dialog.setView(mView)
        dialog.setCancelable(false)

        title.text = "Não foi possível salvar o estado atual da lista."
        text.text = "Deseja tentar novamente?"
        btnDecline.setText(R.string.no_uppercase)

        btnConfirm.setOnClickListener {
            loading.visible()
            saveListProgress(palletType)
            dialog.dismiss()
        }

        btnDecline.setOnClickListener {
            directTheRefuse(palletType)
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun saveProgressSuccess(palletType: String) {
        loading.gone()
        directTheRefuse(palletType)
    }

    // Clears saved progress, then routes by roleId and by whether the uppercased pallet type
    // contains "RETORNAVEL". Role 14 with a matching type, or role 1 without one, restarts the
    // home screen with roleIdRefuse equal to roleId. The crossed cases show a toast and switch
    // profile to the other id. For example, roleId 1 with "Pallet Retornavel" opens profile 14.
    // Any other roleId does nothing.
    fun directTheRefuse(palletType: String) {
        ApplicationSingleton.checkingProgressAssembler = null
        if (ApplicationSingleton.roleId == 14 && palletType.toUpperCase().contains("RETORNAVEL")) {
            ApplicationSingleton.refusalHasArrived = false
            ApplicationSingleton.roleIdRefuse = 14
            mStartActivity(ApplicationSingleton.assemblerContext, "assembler_home")
        } else if (ApplicationSingleton.roleId == 1 && !palletType.toUpperCase()
                .contains("RETORNAVEL")
        ) {
            ApplicationSingleton.refusalHasArrived = false
            ApplicationSingleton.roleIdRefuse = 1
            mStartActivity(ApplicationSingleton.assemblerContext, "assembler_home")
        } else if (ApplicationSingleton.roleId == 14 && !palletType.toUpperCase()
                .contains("RETORNAVEL")
        ) {
            Toast.makeText(this, stringResource(this, R.string.changing_profile), Toast.LENGTH_LONG)
                .show()
            ApplicationSingleton.roleIdRefuse = 1
            openActivityProfile(1)
        } else if (ApplicationSingleton.roleId == 1 && palletType.toUpperCase()
                .contains("RETORNAVEL")
        ) {
            Toast.makeText(this, stringResource(this, R.string.changing_profile), Toast.LENGTH_LONG)
                .show()
            ApplicationSingleton.roleIdRefuse = 14
            openActivityProfile(14)
        }
    }

    // Token-changed event, moved onto the UI thread before its dialog opens.
    override fun changedToken() {
        runOnUiThread {
            showDialogChangeToken()
        }
    }

    // The token was rejected as in use: loading is hidden and every token-related dialog is
    // closed, so the user starts again from the list.
    override fun tokenInUse() {
        loading.gone()
        toast(this, stringResource(this, R.string.token_in_use_uppercase))
        closeDialogs()
    }

    // A non-null message becomes the selected order's new token. The order is then published
    // globally and opens the quarantine screen when quarantine is true, otherwise the build
    // screen.
    override fun tokenSuccessfullyAssociated(message: String?) {
        message?.let {
            mOrder!!.token = message
        }
        ApplicationSingleton.order = mOrder
        if (mOrder!!.quarantine == true) {
            mStartActivity(this, "assembler_quarantine")
        } else {
            mStartActivity(this, "assembler_build_order")
        }
    }

    // Returning true makes the assembler menu visible.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_assembler, menu)
        return true
    }
}
