/*
 * Shows one vehicle load and its orders to the stacker and leads the user through finalizing an
 * order. onCreate takes the load from ApplicationSingleton and asks the presenter for its orders.
 * The presenter answers through listVehicleLoad or onErrorLoad, and updateList then fills the
 * header and the adapter. Finalizing runs from the adapter to callFinalizeOrder, through two
 * dialogs and a row animation, to presenter.finalizeOrder, and finalizeOrder reloads the list.
 * frame_transparent_no_click is shown while a request or dialog is pending, and isFinalizeOrder
 * and mHolder carry state between these steps.
 */
package br.com.galtedor.ui.stacker.stackerVehicleLoad

import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.stacker.stackerVehicleLoad.adapters.StackerVehicleLoadAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController
import br.com.galtedor.websocket.MyWebSocket

import kotlinx.android.synthetic.main.activity_stacker_vehicle_load.*

import okhttp3.WebSocket

class StackerVehicleLoadActivity: BaseActivity(), StackerVehicleLoadContract.View {

    private lateinit var presenter: StackerVehicleLoadContract.Presenter
    private lateinit var adapter: StackerVehicleLoadAdapter
    private var vehicle: Load? = null
    private var ordersLoad: List<Order>? = null
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Stays 0 when ApplicationSingleton has no load, and onResume still subscribes with that 0.
     */
    private var vehicleId: Int = 0

    /**
     * Set once the user confirms finalization and cleared on error or once the load reaches
     * "100.0%", so the completion toast appears only after a finalization by this screen.
     */
    internal var isFinalizeOrder = false
    /**
     * The row picked in callFinalizeOrder; showDialogFinalizeConfirmation dereferences it with !!,
     * so it must be set before that dialog opens.
     */
    internal var mHolder: StackerVehicleLoadAdapter.OrderViewHolder? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stacker_vehicle_load)
        configureToolbar(true)

        presenter = StackerVehicleLoadPresenter(this, this, application)
        vehicle = ApplicationSingleton.load

        if (vehicle != null) {
            vehicleId = vehicle!!.id
        }

        loading.visible()

        adapter = StackerVehicleLoadAdapter(presenter, this)
        recycler_view_vehicle_load.adapter = adapter
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view_vehicle_load.layoutManager = layoutManager

        // Without a load there is nothing to fetch, so onError hides the spinner and the overlay
        // instead.
        if (vehicle != null) {
            // Call VehicleLoad
            presenter.getOrders(vehicleId)

            // lock click to rapid call
            frame_transparent_no_click.visible()
            // The empty listener makes the overlay consume taps so the list beneath can't fire
            // repeated calls; listVehicleLoad, onError, onErrorFinalizeOrder and the dialogs'
            // negative buttons hide it again.
            frame_transparent_no_click.setOnClickListener {}

        } else onError()

        val drawable = GradientDrawable()
        drawable.cornerRadius = 30f
        drawable.setColor(resources.getColor(R.color.colorPrimary))
        layout_header_vehicle_dock_token.background = drawable

    }

    /**
     * Reloads the orders; the websocket callbacks below use it.
     */
    fun getVehicle()
    {
        presenter.getOrders(vehicleId)
    }

    fun stopConstantRefresh()
    {
        RefreshController.getInstance().stopConstantRefresh()
    }

    override fun onPause() {
        // Paired with the subscription in onResume, so refresh pushes reach this screen only while
        // it is in the foreground.
        MyWebSocket.unsubscribeRefreshLoads()
        super.onPause()
    }

    override fun onResume() {
        MyWebSocket.subscribeRefreshLoads(this, vehicleId)
        super.onResume()
    }

    /**
     * Wraps a lambda as a Runnable for startAnimationItemReciclerView.
     */
    fun getVehicleRunnable(fn: () -> Unit): Runnable = Runnable { fn() }

    /**
     * Entry point from the adapter when a row is chosen for finalization.
     */
    override fun callFinalizeOrder(order: Order, holder: StackerVehicleLoadAdapter.OrderViewHolder) {

        mHolder = holder

        // lock click to rapid call
        frame_transparent_no_click.visible()
        frame_transparent_no_click.setOnClickListener {}

        showDialogFinalizeOrder(order)
    }

    /**
     * Presenter callback after a finalization; the reload makes fillLoadFields re-check for
     * completion.
     */
    override fun finalizeOrder() {
        presenter.getOrders(vehicleId)
    }

    /**
     * The dialog is not cancelable, so only its two buttons can close it, and the negative one
     * also removes the overlay.
     */
    fun showDialogFinalizeOrder(order: Order) {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        val view = layoutInflater.inflate(R.layout.stacker_dialog_finalize_order, null)

        val token_code_layout = view.findViewById<LinearLayout>(R.id.token_container)
        val token_code_tv = view.findViewById<TextView>(R.id.tv_token_finalize)
        val dock_tv = view.findViewById<TextView>(R.id.tv_dialog_finalize_dock)
        val bay_tv = view.findViewById<TextView>(R.id.tv_dialog_finalize_bay)
        val negative = view.findViewById<Button>(R.id.dialog_negative)
        val positive = view.findViewById<Button>(R.id.dialog_positive)

        if (order.token != null) {
            token_code_tv.text = order.token
            token_code_layout.visible()
        } else {
            token_code_layout.gone()
        }

        dock_tv.text = vehicle!!.dock
        // Falls back to bay_name when bay is null.
        bay_tv.text = if (order.bay != null) order.bay else order.bay_name

        dialog.setView(view)
        dialog.setCancelable(false)

        negative.setOnClickListener {
            frame_transparent_no_click.gone()
            dialog.dismiss()
        }

        positive.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        positive.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                showDialogFinalizeConfirmation(order)
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    fun showDialogFinalizeConfirmation(order: Order) {
        // Finalize
        val builderFinal = AlertDialog.Builder(this)
        val dialogFinal = builderFinal.create()
        val viewFinal = layoutInflater.inflate(R.layout.dialog_confirmation_stacker_vehicle_load, null)

        val text = viewFinal.findViewById<TextView>(R.id.dialog_text)
        val negativeF = viewFinal.findViewById<Button>(R.id.dialog_button_negative)
        val positiveF = viewFinal.findViewById<Button>(R.id.dialog_button_positive)

        dialogFinal.setView(viewFinal)
        dialogFinal.setCancelable(false)

        text.gone()

        negativeF.setOnClickListener {
            frame_transparent_no_click.gone()
            dialogFinal.dismiss()
        }

        positiveF.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        positiveF.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Replacing the listener with an empty one ignores any further tap before the
                // dialog closes.
                positiveF.setOnClickListener {  }
                isFinalizeOrder = true
                // Stopping the constant refresh keeps the list from being redrawn while the row
                // animates.
                stopConstantRefresh()
                // Animates the chosen row for 1000 and passes a Runnable that asks the presenter
                // to finalize the order.
                startAnimationItemReciclerView(mHolder!!.view, 1000, getVehicleRunnable {
                    getLoadOrder(order)
                })
                dialogFinal.dismiss()
            }
        })
        dialogFinal.show()
    }
    fun getLoadOrder(order: Order) {
        presenter.finalizeOrder(order.id)
    }

    /**
     * Clears the flag, removes the overlay and redraws from the cached load so the animated row is
     * drawn again, then shows an error toast.
     */
    override fun onErrorFinalizeOrder() {
        isFinalizeOrder = false
        frame_transparent_no_click.gone()
        updateList()
        toast(this, stringResource(this, R.string.error_finish_order))
    }

    /**
     * Needs vehicle and ordersLoad to be set, which listVehicleLoad does; otherwise the !!
     * dereferences throw.
     */
    private fun updateList() {
        fillLoadFields()

        val percentage = vehicle!!.loaded_percentage?.removeSuffix("%")?.toDouble() ?: 0.0

        // The spinner is hidden here only when the percentage is not zero.
        if (percentage != 0.0) { loading.invisible() }

        adapter.setList(ordersLoad!!.toMutableList(), vehicle!!.dock)
    }

    fun onError() {
        loading.invisible()
        frame_transparent_no_click.gone()
        toastbottom(this, stringResource(this, R.string.error_has_occurred), stacker_vehicle_load_layout_parent)
    }

    /**
     * Unlike onError, this leaves the overlay as it is.
     */
    override fun onErrorLoad() {
        loading.invisible()
        toastbottom(this, stringResource(this, R.string.error_has_occurred), stacker_vehicle_load_layout_parent)
    }

    /**
     * Success callback: caches the load and its orders before the views are refreshed.
     */
    override fun listVehicleLoad(load: Load) {
        vehicle = load
        ordersLoad = load.orders

        empty_container.invisible()
        tv_stock_detail_dock.text = load.dock

        loading.invisible()
        frame_transparent_no_click.gone()
        updateList()
    }

    fun fillLoadFields() {
        vehicle!!.let {
            if (it.vehicle_name.isNullOrEmpty()) {
                tv_stock_detail_truck.text = stringResource(this, R.string.no_number_prefix)
            } else {
                tv_stock_detail_truck.text = it.vehicle_name
            }
            tv_stock_detail_load.text = it.load_code
            tv_stock_detail_dock.text = it.dock
            quantity_order.text = it.quantity_orders.toString()
            tv_trip_number.text = it.trip_number
            quantity_box.text = it.quantity_boxes.toString()

            tv_weigth.text = it.weight.toString()

            // Null percentages are shown as "0.0%".
            val assembled_percentage = it.assembled_percentage ?: "0.0%"
            val checked_percentage   = it.checked_percentage ?: "0.0%"
            val loaded_percentage    = it.loaded_percentage ?: "0.0%"

            quantity_mounted.text = assembled_percentage
            quantity_checked.text = checked_percentage
            quantity_stacked.text = loaded_percentage

            // Completion needs the exact text "100.0%", so a value such as "100%" would not match.
            // It opens the ranking screen when isRanking is set, and otherwise closes the screen
            // after 3000 ms.
            if (it.loaded_percentage == "100.0%" && isFinalizeOrder) {
                isFinalizeOrder = false
                toast(this, stringResource(this, R.string.vehicle_stacker_complete))
                if (ApplicationSingleton.isRanking)
                    openRanking(this, "stacker_home", false, R.string.checker_ranking_home)
                else
                    (Handler().postDelayed({ finish() },3000))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff_ranking, menu)
        return true
    }

    /**
     * Websocket callbacks switch to the UI thread with runOnUiThread before asking for a reload.
     */
    override fun onResponseChannel(webSocket: WebSocket, text: String) {
        runOnUiThread {
            getVehicle()
        }
    }

    /**
     * Confirming the subscription reloads at once, so changes made before subscribing are shown
     * too.
     */
    override fun confirmSubscription() {
        runOnUiThread {
            getVehicle()
        }
    }
}
