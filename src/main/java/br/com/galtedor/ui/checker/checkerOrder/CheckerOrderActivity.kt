/*
 * Shows one load's header figures and its orders for checking, and drives the steps from opening
 * an order to releasing the vehicle. The current load is read from ApplicationSingleton when the
 * screen is created and stored back there on each reload. While resumed, the screen reloads it
 * through the presenter and on websocket messages, and runs a background poll that can offer other
 * finished loads for release. Presenter answers arrive through the CheckerOrderContract.View
 * callbacks, which update the header and list or open dialogs. Finishing a load runs a divergence
 * check when enabled, then asks for a vehicle number if none is set, then confirms the release.
 */
package br.com.galtedor.ui.checker.checkerOrder

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.HistoryModel
import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.models.OrderError
import br.com.galtedor.models.Product
import br.com.galtedor.models.toOrder
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerChangeVehicle.CheckerChangeVehicleActivity
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.checker.checkerOrder.adapters.CheckerOrderAdapter
import br.com.galtedor.ui.checker.checkerOrder.adapters.DialogDetailOrderAdapter
import br.com.galtedor.ui.checker.checkerOrder.adapters.DialogDetailOrderCompleteAdapter
import br.com.galtedor.ui.checker.checkerOrder.adapters.DialogTimelineOrderAdapter
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductActivity
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.BlindConferenceTypeEnum
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController
import br.com.galtedor.websocket.MyWebSocket

import java.util.Locale

import kotlinx.android.synthetic.main.activity_checker_load.*

import okhttp3.WebSocket

/**
 * Activity for one load's order list. It shares state with other screens through
 * ApplicationSingleton: load, order, divergentProducts and the release-dialog flags. A translucent
 * overlay, made visible with an empty click listener, soaks up taps while a presenter call is
 * pending. Each answer callback hides that overlay again.
 */
class CheckerOrderActivity : BaseActivity(), CheckerOrderContract.View {

    /**
     * Id of the load shown here. It starts at 0 and is set only when onCreate finds a load, so
     * onResume treats 0 as "no load to fetch". returnLoadOrders writes this value back onto each
     * reloaded load.
     */
    private var loadId: Int? = 0
    /**
     * List given to the adapter, built in returnLoadOrders. When the load has full-pallet orders,
     * they are merged into a single leading entry.
     */
    private var orders: List<Order>? = null
    private var presenter: CheckerOrderContract.Presenter? = null
    private var adapter: CheckerOrderAdapter? = null
    private var mLoad: Load? = null
    /**
     * Order last tapped in onItemClick. startOrderSuccess reads it once the presenter confirms the
     * conference has started.
     */
    private var mOrderClick: Order? = null
    /**
     * Kept so that responsibleSuccess can remove the "take responsibility" item without rebuilding
     * the menu.
     */
    private var myMenu : Menu? = null
    /**
     * Held in a field so that the confirmation dialog's OK button can close this input dialog too.
     */
    private var dialogInsertNumber: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_load)
        configureToolbar(true)
        // The presenter is created before any listener below can call it. Every later presenter!!
        // relies on this assignment.
        presenter = CheckerOrderPresenter(this, this, application)

        val shape = GradientDrawable()
        // GradientDrawable corner radius is in pixels, so the header's rounding does not scale
        // with screen density.
        shape.cornerRadius = 30F
        shape.setColor(resources.getColor(R.color.colorPrimary))
        header.background = shape


        btn_finish_checker_order.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View) {
                // With the divergence check on, the vehicle-number and finalize steps wait for the
                // divergence callbacks below. noContainsDivergentProducts repeats the same vehicle
                // test, so both paths end the same way.
                if (ApplicationSingleton.isCheckForDivergence) {
                    if (loadId != null) {
                        loading.visible()
                        frame_transparent_no_click.visible()
                        frame_transparent_no_click.setOnClickListener { }
                        presenter!!.getDivergentProducts(loadId!!)
                    }
                } else {
                    // The vehicle counts as missing only when both vehicle and vehicle_name are
                    // null or empty. In that case the user must enter a number before the finalize
                    // dialog appears.
                    if (mLoad!!.vehicle.isNullOrEmpty() && mLoad!!.vehicle_name.isNullOrEmpty()) {
                        showDialogInsertNumberVehicle()
                    } else {
                        showDialogFinalize()
                    }
                }
            }
        })



        // Going back opens the home screen, bringing an existing instance to the front, and then
        // closes this screen.
        toolbar_app.setNavigationOnClickListener {
            val intent = Intent(this, CheckerHomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            startActivity(intent)
            finish()
        }
        // The load is read after the listeners are set. A null load leaves loadId at 0, and
        // onResume then skips fetching.
        mLoad = ApplicationSingleton.load

        if (mLoad == null) {
            toast(getString(R.string.checker_common_error_recover_payload))
        } else {
            loadId = mLoad!!.id
        }
    }

    override fun onResume() {
        // The overlay is shown before the fetch. returnLoadOrders or onError hides it once the
        // presenter answers.
        loading.visible()
        frame_transparent_no_click.visible()
        frame_transparent_no_click.setOnClickListener { }
        // Loads the current data and subscribes to websocket updates for this load. Websocket
        // messages come back through onResponseChannel and confirmSubscription.
        if (loadId != 0) {
            presenter!!.getLoadById(loadId!!)
            MyWebSocket.subscribeRefreshLoads(this, loadId!!)
        }
        // Registers a callback with RefreshController, passing 30000 and this activity. The
        // callback asks the presenter for loads to check for release. onPause stops it through
        // stopRefresh, so it runs only while this screen is resumed.
        RefreshController.getInstance().startConstantRefresh(
            {
                if (presenter != null) {
                    presenter!!.getLoadsToCheckRelease()
                }
            },
            30000,
            this
        )
        super.onResume()
    }

    /**
     * Undoes both registrations made in onResume, so the subscription and the poll do not build up
     * across resumes.
     */
    override fun onPause() {
        super.onPause()
        MyWebSocket.unsubscribeRefreshLoads()
        stopRefresh()
    }

    /**
     * Copies mLoad into the header views; mLoad must not be null. For the vehicle, vehicle_name
     * wins over vehicle. For example, vehicle "ABC" with an empty vehicle_name shows "ABC", and
     * both empty shows the no-number text.
     */
    fun fillHeader() {
        mLoad!!.let { load ->
            if (load.vehicle.isNullOrEmpty() && load.vehicle_name.isNullOrEmpty()) {
                tv_stock_detail_truck.text = stringResource(R.string.no_number_prefix)
            } else if (!load.vehicle_name.isNullOrEmpty()) {
                tv_stock_detail_truck.text = load.vehicle_name
            } else {
                tv_stock_detail_truck.text = load.vehicle
            }
            tv_stock_detail_dock.text = load.dock
            tv_stock_detail_load.text = load.load_code
            tv_trip_number.text = load.trip_number
            quantity_order.text = load.quantity_orders.toString()
            quantity_box.text = load.quantity_boxes.toString()
            tv_weigth.text = load.weight.toString()

            // A missing percentage is shown as "0.0%". buttonFinalizeVisible still reads the raw
            // nulls, so a null value keeps the finish button hidden.
            val assembled = load.assembled_percentage ?: "0.0%"
            val checked = load.checked_percentage ?: "0.0%"
            val loaded = load.loaded_percentage ?: "0.0%"
            quantity_mounted.text = assembled
            quantity_checked.text = checked
            quantity_stacked.text = loaded
        }
    }

    /**
     * Opens a dialog that cannot be cancelled and asks for a vehicle number. An empty entry only
     * shows a toast and leaves the dialog open. Any non-empty text, even spaces alone, moves on to
     * showDialogConfirmNumber.
     */
    fun showDialogInsertNumberVehicle() {
        dialogInsertNumber = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_insert_vehicle_number, null)
        val edtNumber = dialogView.findViewById<EditText>(R.id.edt_number)
        val btnAccept = dialogView.findViewById<Button>(R.id.btn_ok)
        val btnCanceled = dialogView.findViewById<Button>(R.id.btn_cancel)
        dialogInsertNumber!!.setView(dialogView)
        dialogInsertNumber!!.setCancelable(false)

        btnAccept.setOnClickListener {
            if (edtNumber.text.toString().isNotEmpty()) {
                showDialogConfirmNumber(edtNumber.text.toString())
            } else {
                toast(stringResource(R.string.enter_vehicle_number))
            }
        }
        btnCanceled.setOnClickListener { dialogInsertNumber!!.dismiss() }
        dialogInsertNumber!!.show()
    }

    /**
     * Shows the entered number for confirmation. OK saves the number and closes both this dialog
     * and the input dialog. Cancel closes only this one, so the user goes back to editing the
     * number.
     */
    fun showDialogConfirmNumber(number: String) {
        val dialogConfirm = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_text, null)
        val title = dialogView.findViewById<TextView>(io.sentry.android.R.id.title)
        val description = dialogView.findViewById<TextView>(R.id.subtitle)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok)
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        dialogConfirm.setView(dialogView)
        dialogConfirm.setCancelable(false)

        title.text = stringResource(R.string.title_confirm_vehicle_number)
        description.visible()
        description.text = "${stringResource(R.string.truck_twopoints)} $number"
        btnOk.text = stringResource(R.string.ok_uppercase)
        btnCancel.text = stringResource(R.string.cancel_uppercase)

        btnOk.setOnClickListener {
            // The number is written onto the local load before the presenter call. That way
            // fillHeader, which runs again in insertNumberSucess, already shows it.
            mLoad!!.vehicle = number
            presenter!!.insertVehicleNumber(mLoad!!, number)
            dialogConfirm.dismiss()
            dialogInsertNumber!!.dismiss()
        }
        btnCancel.setOnClickListener { dialogConfirm.dismiss() }
        dialogConfirm.show()
    }

    fun stopRefresh() {
        RefreshController.getInstance().stopConstantRefresh()
    }

    /**
     * Called when the number is rejected as already in use. Only a toast is shown here; the input
     * dialog is already closed.
     */
    override fun numberInUse() {
        toast(stringResource(R.string.toast_number_truck_invalid))
    }

    /**
     * After the number is saved, the header is refreshed. One second later, the finalize
     * confirmation opens, so the user carries on toward the release without tapping the finish
     * button again.
     */
    override fun insertNumberSucess() {
        toast(stringResource(R.string.truck_number_sucess))
        fillHeader()
        android.os.Handler().postDelayed(
            {
                showDialogFinalize()
            },
            1000
        )
    }

    /**
     * Release failed: hides the overlay and the spinner, then shows the message in a dialog that
     * only OK can close.
     */
    override fun releaseFailed(message: String) {
        frame_transparent_no_click.gone()
        loading.gone()
        showDialogErrorRelease(message)
    }

    private fun showDialogErrorRelease(message: String) {
        val dialogError = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_error_release, null)
        val icon = dialogView.findViewById<ImageView>(R.id.icon)
        val description = dialogView.findViewById<TextView>(R.id.description)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok)
        dialogError.setView(dialogView)
        dialogError.setCancelable(false)
        icon.setColorFilter(resources.getColor(R.color.colorPrimary))
        btnOk.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        description.text = message

        btnOk.setOnClickListener { dialogError.dismiss() }
        dialogError.show()
    }

    /**
     * Resets the shared release-dialog flag and its list of seen load ids, so later polls can
     * offer release dialogs again. Navigation waits 300 and runs on the main looper.
     */
    override fun releaseSuccess(profile: Int, message: String?) {
        loading.gone()
        ApplicationSingleton.dialogReleaseAlreadyVisible = false
        ApplicationSingleton.clearListLoadsIdDialogRelease()
        if (message != null) {
            toast(message)
        }
        Handler(mainLooper).postDelayed(
            {
                // When profile is 25 and the user has a role with id 29, the app shows a toast and
                // opens profile 29. return@postDelayed leaves the lambda early, so the home
                // navigation below is skipped. In every other case, checker_home opens.
                if (profile == 25) {
                    ApplicationSingleton.user?.roles?.forEach { role ->
                        if (role.id == 29) {
                            toast(getString(R.string.changed_profile))
                            openActivityProfile(29)
                            return@postDelayed
                        }
                    }
                }
                mStartActivity(this, "checker_home")
            },
            300
        )
    }

    /**
     * Claims the current load for the user. With no load, it goes straight to onError, which hides
     * the overlay shown just above.
     */
    private fun responsibleLoad() {
        loading.visible()
        frame_transparent_no_click.visible()
        frame_transparent_no_click.setOnClickListener { }
        if (mLoad != null) {
            presenter!!.putUserResponsibleLoad(mLoad!!.id)
        } else {
            onError()
        }
    }

    /**
     * The menu depends on mLoad.user at the moment the menu is built. With no user, the menu that
     * offers to take responsibility is inflated; otherwise the normal checker menu is used.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        myMenu = menu
        if (mLoad?.user == null) {
            menuInflater.inflate(R.menu.menu_checker_responsible_load, menu)
        } else {
            menuInflater.inflate(R.menu.menu_checker, menu)
        }
        return true
    }

    /**
     * Both handled items and others fall through to the superclass result, so the toolbar's
     * default handling still happens.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_change_vehicle -> goToChangeVehicle()
            R.id.menu_responsible_load -> responsibleLoad()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun goToChangeVehicle() {
        val intent = Intent(this, CheckerChangeVehicleActivity::class.java)
        // If mLoad is null, the extra is put as null.
        intent.putExtra("currentLoadId", mLoad?.id)
        mStartActivity(intent, "change_vehicle_activity")
    }

    fun buttonFinalizeVisible() {
        val release = mLoad!!.released ?: false
        val assembled = mLoad?.assembled_percentage?.removeSuffix("%")?.toDouble()
        val checked = mLoad?.checked_percentage?.removeSuffix("%")?.toDouble()
        val loaded = mLoad?.loaded_percentage?.removeSuffix("%")?.toDouble()

        if (assembled == 100.0 && checked == 100.0 && loaded == 100.0 && !release) {
            btn_finish_checker_order.visible()
            btn_finish_checker_order.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        } else {
            btn_finish_checker_order.gone()
        }
    }

    /**
     * Handles a fetched load. It stores the load locally and in ApplicationSingleton, builds the
     * order list, refreshes the header and the finish button, then shows either the empty view or
     * the list.
     */
    override fun returnLoadOrders(load: Load) {
        loading.invisible()
        frame_transparent_no_click.gone()
        mLoad = load
        // The id requested in loadId replaces whatever id the response carries. This keeps the
        // stored load tied to this screen's id.
        load.id = loadId!!
        ApplicationSingleton.load = mLoad!!
        // Full-pallet orders become a single leading Order, and orders whose pallet_type is
        // "COMPLETO" in any case are left out. For example, orders A ("completo") and B (null
        // pallet type) give [merged full-pallet entry, B]; B is kept because null never equals
        // "COMPLETO".
        orders = if (load.full_pallet_orders != null) {
            val orders = ArrayList<Order>()
            orders.add(load.full_pallet_orders!!.toOrder())
            val notCompletePallet = load.orders?.filterNot { it.pallet_type?.uppercase() == "COMPLETO" }
            if (notCompletePallet != null) {
                orders.addAll(notCompletePallet)
            }
            orders
        } else {
            load.orders
        }
        fillHeader()
        buttonFinalizeVisible()
        if (orders.isNullOrEmpty()) {
            findViewById<View>(R.id.empty_container).apply {
                val textEmpty: TextView = findViewById(R.id.text_empty)
                textEmpty.text = this@CheckerOrderActivity.stringResource(R.string.search_order_empty)
            }.visible()
        } else {
            findViewById<View>(R.id.empty_container).invisible()
            // The adapter and layout manager are set up only on the first non-empty result. Later
            // reloads just pass the new list to update, so the same RecyclerView setup is reused.
            if (adapter == null) {
                adapter = CheckerOrderAdapter(ArrayList(), mLoad!!, this, presenter!!)
                adapter?.update(orders!!, this)
                rv_checker_load.layoutManager = LinearLayoutManager(this)
                rv_checker_load.adapter = adapter
            } else {
                adapter?.update(orders!!, this)
            }
        }
    }


    /**
     * Hides the spinner and shows a bottom toast anchored to the root view. startOrderSuccess also
     * falls back here when no tapped order is stored.
     */
    override fun startOrderFailed() {
        loading.gone()
        val message = stringResource(R.string.init_conference_error)
        toastbottom(message, view_checker_load)
    }

    /**
     * Uses the order saved by onItemClick. A null means no tap was recorded, so this is treated as
     * a failure.
     */
    override fun startOrderSuccess() {
        if (mOrderClick != null) {
            orderAssociateSucess(mOrderClick!!)
        } else {
            startOrderFailed()
        }
    }

    override fun orderInUse() {
        loading.gone()
        showDialogListInUse()
    }

    /**
     * Shows only the description text of the order error, in a dialog that only OK can close.
     */
    override fun orderError(orderError: OrderError) {
        showDialogError(orderError.description)
    }

    fun showDialogError(description: String) {
        val dialogError = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_order_error, null)
        val tvDescription = dialogView.findViewById<TextView>(R.id.tv_description)
        val okButton = dialogView.findViewById<Button>(R.id.ok_button)
        dialogError.setView(dialogView)
        dialogError.setCancelable(false)
        tvDescription.text = description
        okButton.setOnClickListener { dialogError.dismiss() }
        dialogError.show()
    }

    /**
     * Routes a started order to its next screen after 500. The order is stored in
     * ApplicationSingleton first, and the blind-conference flag is read before the delay, so later
     * changes do not alter the route. order_step must not be null, because the !! below throws
     * otherwise.
     */
    fun orderAssociateSucess(order: Order) {
        // The step is upper-cased here before matching, and the when branch below reuses this
        // result, so both checks agree on letter case.
        val isOrderStepLiberationOfVehicle =
            order.order_step!!.uppercase(Locale.getDefault())
                .contains(stringResource(R.string.order_step_liberation_of_vehicle))
        val blindConference =  ApplicationSingleton.isBlindConference
        ApplicationSingleton.order = order
        Handler().postDelayed(
            {
                // Branch order matters. Quarantine applies only when the step is not vehicle
                // release and blind conference is off. The release step beats blind conference.
                // For example, quarantine true with blind conference on takes the blind branch.
                when {
                    order.quarantine == true && !isOrderStepLiberationOfVehicle && !blindConference -> mStartActivity(
                        this,
                        "checker_quarantine"
                    )
                    isOrderStepLiberationOfVehicle -> mStartActivity(
                        this,
                        "checker_release"
                    )
                    blindConference -> {
                        when (ApplicationSingleton.blindConferenceTypeEnum) {
                            // Both of these blind types go to the plain product screen.
                            BlindConferenceTypeEnum.NO_CONFERENCE, BlindConferenceTypeEnum.CONFERENCE_BY_QUANTITY -> {
                                val intent = Intent(this, CheckerProductActivity::class.java)
                                intent.putExtra("orderId", order.id)
                                mStartActivity(intent, "checker_product")
                            }
                            BlindConferenceTypeEnum.CONFERENCE_BY_PRODUCT_AND_QUANTITY -> {
                                // In product-and-quantity mode, refused orders still use the plain
                                // product screen. Only orders not refused go to the
                                // product-quantity screen.
                                if (order.refused == true) {
                                    val intent = Intent(this, CheckerProductActivity::class.java)
                                    intent.putExtra("orderId", order.id)
                                    mStartActivity(intent, "checker_product")
                                } else {
                                    val intent = Intent(
                                        this,
                                        CheckerByProductQuantityActivity::class.java
                                    )
                                    intent.putExtra("orderId", order.id)
                                    mStartActivity(intent, "checker.by.product.quantity.activity")
                                }
                            }
                            else -> {

                            }
                        }
                    }
                    else -> {
                        val intent =
                            Intent(this, CheckerProductActivity::class.java)
                        intent.putExtra("orderId", order.id)
                        mStartActivity(intent, "checker_product")
                    }
                }
            },
            500
        )
    }

    /**
     * Saves the tapped order and then picks an action. Orders at the initial step ask the
     * presenter for the order's error. Orders with pallets_percentage_complete set open the
     * complete-order screen. All others start a conference, whose result comes back through
     * startOrderSuccess or startOrderFailed. A null step is matched as empty text.
     */
    override fun onItemClick(order: Order) {
        mOrderClick = order
        val isOrderStepInitial = (order.order_step ?: "").uppercase(Locale.getDefault()).contains(
            stringResource(R.string.order_step_initial)
        )
        when {
            isOrderStepInitial -> {
                presenter!!.getError(order.id)
            }
            order.pallets_percentage_complete != null -> {
                mStartActivity(this, "checker_order_complete")
            }
            else -> {
                presenter!!.startConference(order.id)
            }
        }
    }


    /**
     * Shows at most one release dialog at a time, and only for a load id not already in the shared
     * list. A null list makes the first check false, so no dialog appears. The flag is set before
     * the dialog is built, so later loads in the same checkReleaseFromLoads loop are skipped.
     */
    private fun showDialogRelease(load: Load) {
        if (ApplicationSingleton.listLoadsIdDialogRelease?.contains(load.id) == false && ApplicationSingleton.dialogReleaseAlreadyVisible == false) {
            ApplicationSingleton.dialogReleaseAlreadyVisible = true
            ApplicationSingleton.addLoadIdDialogRelease(load.id)
            val dialogRelease = AlertDialog.Builder(this).create()
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.dialog_release_truck, null)
            val tvVehicle = dialogView.findViewById<TextView>(R.id.tv_vehicle_release)
            val btnOk = dialogView.findViewById<TextView>(R.id.btn_ok_release)
            val icon = dialogView.findViewById<ImageView>(R.id.icon_release)
            val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel_release)
            dialogRelease.setView(dialogView)
            dialogRelease.setCancelable(false)
            dialogRelease.setCanceledOnTouchOutside(false)
            tvVehicle.text = load.vehicle
            btnOk.setOnClickListener {
                // OK associates the offered load only when it differs from the one on screen, or
                // when there is none. Both buttons clear the visible flag, so the next poll can
                // show another dialog.
                if (mLoad == null || load.id != mLoad?.id) {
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

    /**
     * General failure path: clears the spinner and the overlay, then shows a bottom toast.
     */
    override fun onError() {
        loading.gone()
        frame_transparent_no_click.gone()
        val message = stringResource(R.string.error_has_occurred)
        toastbottom(message, view_checker_load)
    }

    /**
     * Stores the newly associated load in ApplicationSingleton, opens checker_order and closes
     * this screen. A new instance of this activity reads that field in onCreate.
     */
    override fun openCheckerOrder(load: Load) {
        toast(stringResource(R.string.load_associate_user))
        ApplicationSingleton.load = load
        mStartActivity(this, "checker_order")
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    /**
     * Websocket callbacks may arrive off the main thread. runOnUiThread moves the reload there,
     * because its answer touches views. Each message triggers a full reload of the current load.
     */
    override fun onResponseChannel(webSocket: WebSocket, text: String) {
        this.runOnUiThread { presenter!!.getLoadById(loadId!!) }
    }

    override fun confirmSubscription() {
        this.runOnUiThread { presenter!!.getLoadById(loadId!!) }
    }

    /**
     * Stores the divergent products in ApplicationSingleton before showing the dialog. This way
     * the list is already saved when the divergent-products screen is opened.
     */
    override fun containsDivergentProducts(products: List<Product>) {
        loading.gone()
        frame_transparent_no_click.gone()
        ApplicationSingleton.divergentProducts = products.toMutableList()
        showDialogDivergentProducts()
    }

    /**
     * No divergence: continues with the same vehicle check the finish button uses when the
     * divergence check is off.
     */
    override fun noContainsDivergentProducts() {
        loading.gone()
        frame_transparent_no_click.gone()
        if (mLoad!!.vehicle.isNullOrEmpty() && mLoad!!.vehicle_name.isNullOrEmpty()) {
            showDialogInsertNumberVehicle()
        } else {
            showDialogFinalize()
        }
    }

    override fun errorDivergentProducts() {
        loading.gone()
        frame_transparent_no_click.gone()
        toast(getString(R.string.checker_order_no_supply))
    }

    /**
     * The dialog's only button opens the divergent-products screen and closes this one. The user
     * cannot release from here until the divergences are dealt with.
     */
    private fun showDialogDivergentProducts() {
        val dialogDivergent = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_contains_divergent_products, null)
        val btnContinue = dialogView.findViewById<Button>(R.id.btn_continue)
        val icon = dialogView.findViewById<ImageView>(R.id.icon_divergent)
        dialogDivergent.setView(dialogView)
        dialogDivergent.setCancelable(false)
        btnContinue.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        icon.setColorFilter(resources.getColor(R.color.colorPrimary))

        btnContinue.setOnClickListener {
            mStartActivity(this, "checker_divergent_products")
            dialogDivergent.dismiss()
            finish()
        }

        dialogDivergent.show()
    }

    /**
     * Marks the load as taken by the current user. It also removes the menu item, because
     * onCreateOptionsMenu would otherwise keep offering it until the menu is rebuilt.
     */
    override fun responsibleSuccess() {
        loading.gone()
        frame_transparent_no_click.gone()
        mLoad?.user = ApplicationSingleton.user?.name
        myMenu?.removeItem(R.id.menu_responsible_load)
        toast(getString(R.string.checker_order_you_are_responsible_payload))
    }

    /**
     * Lists the load's orders in a full-screen dialog; a null order list shows as empty.
     */
    override fun showDialogDetailOrderComplete(load: Load) {
        val dialogOrderDetail = AlertDialog.Builder(this).create()
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_detail_order_complete, null)
        val rvOrderDetail = dialogView.findViewById<RecyclerView>(R.id.rv_order_detail)
        val btnClose = dialogView.findViewById<Button>(R.id.btn_close)
        dialogOrderDetail.setView(dialogView)
        dialogOrderDetail.setCancelable(false)
        rvOrderDetail.layoutManager = LinearLayoutManager(this)
        rvOrderDetail.adapter = DialogDetailOrderCompleteAdapter(load.orders ?: listOf())
        btnClose.setOnClickListener { dialogOrderDetail.dismiss() }
        // AlertDialog sets its own window size when shown. The copied attributes with MATCH_PARENT
        // width and height are therefore applied after show() so that they take effect.
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialogOrderDetail.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogOrderDetail.show()
        dialogOrderDetail.window!!.attributes = params
    }

    /**
     * Confirms the release. OK shows the spinner and asks the presenter to release loadId. The
     * answer comes through releaseSuccess or releaseFailed. Cancel only closes the dialog.
     */
    fun showDialogFinalize() {
        val dialogFinalize = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_checker_order_finalize, null)
        val message = dialogView.findViewById<TextView>(R.id.subtitle)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok)
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        message.gone()
        loading.gone()
        dialogFinalize.setView(dialogView)
        dialogFinalize.setCancelable(false)
        btnOk.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnOk.setOnClickListener {
            loading.visible()
            presenter!!.releaseLoad(loadId!!)
            dialogFinalize.dismiss()
        }
        btnCancel.setOnClickListener { dialogFinalize.dismiss() }
        dialogFinalize.show()
    }

    /**
     * Full-screen details of one order. Unlike fillHeader, the vehicle line looks only at
     * vehicle_name, so a load with just vehicle set shows the no-number text here.
     */
    override fun showDialogOrderDetail(load: Load, order: Order, products: List<Product>) {
        val dialogOrderDetail = AlertDialog.Builder(this).create()
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_detail_order_checker, null)
        val vehicleTv = dialogView.findViewById<TextView>(R.id.tv_vehicle)
        val dockTv = dialogView.findViewById<TextView>(R.id.dock_tv)
        val loadCodeTV = dialogView.findViewById<TextView>(R.id.load_code_tv)
        val tokenTv = dialogView.findViewById<TextView>(R.id.token_tv)
        val codeOrderTv = dialogView.findViewById<TextView>(R.id.code_order_tv)
        val palletTypeTv = dialogView.findViewById<TextView>(R.id.pallet_type_tv)
        val orderStepTv = dialogView.findViewById<TextView>(R.id.order_step_tv)
        val boxesQTv = dialogView.findViewById<TextView>(R.id.boxes_q_tv)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok_detail)
        val rvProducts = dialogView.findViewById<RecyclerView>(R.id.rv_products)
        val lnUnity = dialogView.findViewById<LinearLayout>(R.id.ln_unity)
        val tvUnity = dialogView.findViewById<TextView>(R.id.tv_unity)
        val headerDialog = dialogView.findViewById<LinearLayout>(R.id.header)
        dialogOrderDetail.setView(dialogView)
        dialogOrderDetail.setCancelable(false)
        headerDialog.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        if ( load.vehicle_name.isNullOrEmpty()) {
            vehicleTv.text = resources.getString(R.string.no_number_prefix)
        } else {
            vehicleTv.text = load.vehicle_name
        }
        if ( order.token.isNullOrEmpty()) {
            tokenTv.text = resources.getString(R.string.no_record_uppercase)
        } else {
            tokenTv.text = order.token
        }
        dockTv.text = load.dock
        loadCodeTV.text = load.load_code
        codeOrderTv.text = order.code
        palletTypeTv.text = order.pallet_type
        orderStepTv.text = order.order_step
        boxesQTv.text = order.boxes_quantity.toString()
        // The unit row appears only for a positive unity_quantity. Both null and 0 hide it.
        if (order.unity_quantity != null && order.unity_quantity!! > 0) {
            lnUnity.visible()
            tvUnity.text = order.unity_quantity.toString()
        } else {
            lnUnity.gone()
        }
        rvProducts.layoutManager = LinearLayoutManager(this)
        rvProducts.adapter = DialogDetailOrderAdapter(products)
        btnOk.setOnClickListener { dialogOrderDetail.dismiss() }
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialogOrderDetail.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogOrderDetail.show()
        dialogOrderDetail.window!!.attributes = params
    }

    /**
     * Shows the order's history entries in a full-screen dialog that cannot be cancelled.
     */
    override fun showDialogHistory(listHistory: List<HistoryModel>) {
        val dialogHistory = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_timeline_history_list, null)
        val rvTimelineHistory = dialogView.findViewById<RecyclerView>(R.id.rv_timeline_history)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok_history)
        rvTimelineHistory.layoutManager = LinearLayoutManager(this)
        rvTimelineHistory.adapter = DialogTimelineOrderAdapter(listHistory)
        dialogHistory.setView(dialogView)
        dialogHistory.setCancelable(false)
        btnOk.setOnClickListener { dialogHistory.dismiss() }
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialogHistory.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogHistory.show()
        dialogHistory.window!!.attributes = params
    }

    /**
     * Receives loads from the background poll. Each load counts as ready on the same test as
     * buttonFinalizeVisible: all three percentages at 100.0 and not released. Each ready load goes
     * to showDialogRelease, which lets only the first new one through per round.
     */
    override fun checkReleaseFromLoads(loads: List<Load>) {
        for (load in loads) {
            val release = load.released ?: false
            val assembled = load.assembled_percentage?.removeSuffix("%")?.toDouble()
            val checked = load.checked_percentage?.removeSuffix("%")?.toDouble()
            val loaded = load.loaded_percentage?.removeSuffix("%")?.toDouble()
            if (assembled == 100.0 && checked == 100.0 && loaded == 100.0 && !release) {
                showDialogRelease(load)
            }
        }
    }
}
