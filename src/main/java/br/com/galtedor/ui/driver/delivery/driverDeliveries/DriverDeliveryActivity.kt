/*
 * Shows the deliveries of one Load passed in the intent, lets the driver reorder them by dragging,
 * and lets the driver finish the whole load. onCreate reads the Load, fills the header and asks
 * the presenter for the deliveries. The presenter answers through the View callbacks, which hide
 * the loading overlay and then bind the list, show the empty state or show an error toast. The
 * edit button toggles isEditing and attaches or detaches the ItemTouchHelper, whose callback swaps
 * entries in listDelivery. Finishing goes through a confirmation dialog and then finishDelivery,
 * and both outcomes show a toast and return to the driver home screen.
 */
package br.com.galtedor.ui.driver.delivery.driverDeliveries

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.models.driver.DriverDelivery
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.driver.delivery.driverDeliveries.adapters.DriverDeliveryAdapter

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Collections

class DriverDeliveryActivity: BaseActivity(), DriverDeliveryContract.View {
    /**
     * Created in onCreate with this activity as both context and view, so every presenter callback
     * comes back here.
     */
    private var presenter: DriverDeliveryContract.Presenter? = null
    private var load: Load? = null
    private var adapter: DriverDeliveryAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Same instance handed to the adapter in listDeliveries, so swaps made while dragging change
     * what the adapter binds; null until the first list arrives.
     */
    private var listDelivery: List<DriverDelivery>? = null
    /**
     * Starts false; each press of the edit button flips it, and rows can be dragged only while it
     * is true.
     */
    private var isEditing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_delivery)
        configureToolbar(true)

        val app = application
        presenter = DriverDeliveryPresenter(this, this, app)

        // as? yields null when the extra is missing or is not a Load, and then both the header
        // setup and the fetch are skipped.
        load = intent.getSerializableExtra("load") as? Load
        val loading = findViewById<FrameLayout>(R.id.loading)
        // Shown before the fetch and hidden by listDeliveries, onEmptyDeliveries or onError.
        loading.visible()
        load?.let { item ->
            setupHeader()
            presenter?.getDeliveriesDriver(item.id)
        }

        val gd = GradientDrawable().apply {
            // Changes this drawable to use a single color instead of a gradient
            cornerRadius = 30f
            setColor(resources.getColor(R.color.colorPrimary))
        }

        findViewById<Button>(R.id.btn_finish_delivery).background = gd

        findViewById<Button>(R.id.btn_finish_delivery).setOnClickListener {
            showDialogConfirmation()
        }

        findViewById<FloatingActionButton>(R.id.btn_edit).setBackgroundColor(resources.getColor(R.color.colorPrimary))

        findViewById<FloatingActionButton>(R.id.btn_edit).setOnClickListener {
            isEditing = !isEditing
            if (isEditing) {
                Toast.makeText(this, getString(R.string.editing_enabled), Toast.LENGTH_SHORT).show()
                findViewById<FloatingActionButton>(R.id.btn_edit).setImageDrawable(resources.getDrawable(R.drawable.done_icon))
                // Attaching the helper turns dragging on; attachToRecyclerView(null) in the else
                // branch detaches it so rows stop moving.
                itemTouchHelper.attachToRecyclerView(findViewById(R.id.recycler_view_deliveries))

            } else {
                Toast.makeText(this, getString(R.string.editing_disabled), Toast.LENGTH_SHORT).show()
                findViewById<FloatingActionButton>(R.id.btn_edit).setImageDrawable(resources.getDrawable(R.drawable.edit_icon))
                itemTouchHelper.attachToRecyclerView(null)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu) :Boolean{
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

    /**
     * Drag is allowed in all four directions, and the swipe flags are 0, so onSwiped is never
     * reached.
     */
    private var simpleCallback: ItemTouchHelper.SimpleCallback = object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END,
        0
    ) {
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {

            // For example, dragging row 2 over row 3 gives 2 and 3; the list entries are swapped
            // and notifyItemMoved animates the same move, keeping data and view in step.
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // The swap is done on listDelivery, the list the adapter holds, so the rows keep their
            // new order when rebound.
            listDelivery?.let { list -> Collections.swap(list, fromPosition, toPosition) }
            recyclerView.adapter!!.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }

    /**
     * Depends on simpleCallback being declared above it, because property initializers run in
     * declaration order.
     */
    private val itemTouchHelper = ItemTouchHelper(simpleCallback)

    private fun showDialogConfirmation() {

        val dialog = AlertDialog.Builder(this)
                .create()
        val view: View = LayoutInflater.from(this).inflate(
                R.layout.dialog_confirmation_driver_delivery,
                null)

        val tv_title_dialog = view.findViewById<TextView>(R.id.title)
        val tv_subtitle_dialog = view.findViewById<TextView>(R.id.subtitle)
        val btn_finish_pallet = view.findViewById<Button>(R.id.action_positive)
        val btn_cancel_pallet = view.findViewById<Button>(R.id.action_negative)

        dialog.setView(view)
        // Not cancelable, so a back press or an outside tap leaves it open and only the two
        // buttons dismiss it.
        dialog.setCancelable(false)

        tv_title_dialog.text = stringResource(R.string.stacker_confirm_dialog_text)
        tv_subtitle_dialog.gone()
        btn_finish_pallet.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // Shows the overlay first, then requests the finish only when a Load is present;
        // finishDeliverySuccess or finishDeliveryFailed hides the overlay again.
        btn_finish_pallet.setOnClickListener {
            val loading = findViewById<FrameLayout>(R.id.loading)
            loading.visible()
            load?.let { presenter?.finishDelivery(it.id) }
            dialog.dismiss()
        }

        btn_cancel_pallet.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Copies the Load fields into the header views; each count is joined to a label, so
     * quantity_orders 4 shows "4 " followed by the orders string.
     */
    private fun setupHeader() {
        val gd = GradientDrawable().apply {
            // Changes this drawable to use a single color instead of a gradient
            setColor(resources.getColor(R.color.colorPrimary))
            cornerRadius = 30f
        }

        findViewById<View>(R.id.header).background = gd

        findViewById<TextView>(R.id.tv_stock_detail_truck).text = load?.vehicle
        findViewById<TextView>(R.id.tv_weight_label).text = load?.weight.toString()
        findViewById<TextView>(R.id.tv_stock_detail_load).text = load?.code
        findViewById<TextView>(R.id.tv_trip_number).text = load?.trip_number
        findViewById<TextView>(R.id.txt_quantity_list).text = "${load?.quantity_orders} ${getString(R.string.orders)}"
        findViewById<TextView>(R.id.txt_quantity_boxes).text = "${load?.quantity_boxes} ${getString(R.string.boxes)}"

    }

    /**
     * Builds a new adapter and layout manager on every call; the adapter receives the load id, or
     * 0 when load is null.
     */
    override fun listDeliveries(listDelivery: List<DriverDelivery>) {
        this.listDelivery = listDelivery
        findViewById<LinearLayout>(R.id.empty_state_container_delivery).visibility = View.GONE
        adapter = DriverDeliveryAdapter(this.listDelivery!!, load?.id ?: 0, this)
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_deliveries).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view_deliveries).adapter = adapter
        val loading = findViewById<FrameLayout>(R.id.loading)
        loading.invisible()
    }

    /**
     * Hides the overlay and shows the empty-state container; the recycler view itself is left as
     * it was.
     */
    override fun onEmptyDeliveries() {
        val loading = findViewById<FrameLayout>(R.id.loading)
        loading.invisible()
        findViewById<LinearLayout>(R.id.empty_state_container_delivery).visibility = View.VISIBLE
    }

    /**
     * Only hides the overlay and shows a toast; nothing retries the fetch.
     */
    override fun onError() {
        findViewById<FrameLayout>(R.id.loading).invisible()
        toast(stringResource(R.string.error_has_occurred))
    }

    override fun startDriverProductsActivity(mIntent: Intent) {
        mStartActivity(mIntent, "driver_products")
    }

    override fun finishDeliverySuccess() {
        val loading = findViewById<FrameLayout>(R.id.loading)
        loading.gone()
        toast("Entrega finalizada.")
        backToHome()
    }

    /**
     * Posts the navigation to the main looper to run 300 ms later instead of starting the activity
     * inside the calling callback.
     */
    private fun backToHome() {
        Handler(mainLooper).postDelayed({
            mStartActivity(this, "driver_home")
        }, 300)
    }

    /**
     * A failed finish also returns home, but with a long toast.
     */
    override fun finishDeliveryFailed() {
        val loading = findViewById<FrameLayout>(R.id.loading)
        loading.gone()
        toast("Não foi possível finalizar. Verifique o status da carga.", Toast.LENGTH_LONG)
        backToHome()
    }
}
