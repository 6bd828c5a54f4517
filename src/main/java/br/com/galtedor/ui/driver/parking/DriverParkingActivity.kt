/*
 * Lists the driver's loads for parking and keeps them fresh through pull-to-refresh and a
 * 15-second poll that runs while the screen is resumed. A search box filters the loads by vehicle
 * name. The presenter sends each server result to listLoads with filtered = false, and the
 * activity caches it in loads. If a query is typed, listLoads re-runs the filter and calls itself
 * again with filtered = true, which only redraws. Tapping a load opens a confirmation dialog, and
 * confirming asks the presenter to park it. Either parking outcome reloads the list.
 */
package br.com.galtedor.ui.driver.parking

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.ext.visibleOrInvisible
import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.driver.parking.adapter.DriverParkingAdapter
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController

import kotlinx.android.synthetic.main.activity_driver_parking.*

import java.util.Locale

class DriverParkingActivity : BaseActivity(), DriverParkingContract.View {

    private var presenter: DriverParkingContract.Presenter? = null
    private var loads: List<Load>? = null
    private var adapter: DriverParkingAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_parking)

        // The application is passed so the presenter can inject its API service.
        this.presenter = DriverParkingPresenter(this, this, application)

        configureToolbar(false)

        /* Config Search */
        search_view.findViewById<EditText>(R.id.search_field).hint = "Buscar veículo"
        // Non-empty text filters the cached list locally without a network call. Empty text
        // fetches the full list from the server again.
        search_view.findViewById<EditText>(R.id.search_field).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    search_clear.visible()
                    listLoadsOfVehicle(s.toString())
                } else {
                    search_clear.gone()
                    getLoads()
                }
            }
        })

        // Setting the text to empty fires onTextChanged, which hides this button and reloads the
        // loads.
        search_clear.setOnClickListener { search_view.findViewById<EditText>(R.id.search_field).setText("") }

        swipe_container.setOnRefreshListener { getLoads() }
    }

    override fun onResume() {
        super.onResume()
        getLoads()
        // The poll runs every 15000 ms and is stopped in onPause, so it only runs while the screen
        // is in the foreground. It calls the presenter directly, so the loading indicator is not
        // shown on each tick.
        RefreshController.getInstance().startConstantRefresh({
            // A poll result arrives with filtered = false; listLoads reapplies any typed search
            // query to it.
            this.presenter?.getLoads()
        }, 15000, this)
    }

    override fun onPause() {
        super.onPause()
        RefreshController.getInstance().stopConstantRefresh()
    }

    /**
     * Shows the loading indicator only when a presenter exists. listLoads or onError hides it
     * again.
     */
    private fun getLoads() {
        this.presenter?.let {
            loading.visible()
            it.getLoads()
        }
    }

    /**
     * The match is a case-insensitive substring test using Locale.ROOT, so "tru" matches "TRUCK
     * 01". Loads with a null vehicle never match. Before the first fetch, loads is null and the
     * result is an empty list.
     */
    private fun listLoadsOfVehicle(text: String) = listLoads(
        loads?.filter { load: Load ->
            load.vehicle?.toLowerCase(Locale.ROOT)
                ?.contains(text.toLowerCase(Locale.ROOT))
                ?: false
        }.orEmpty(),
        filtered = true
    )

    override fun listLoads(driverLoads: List<Load>, filtered: Boolean) {
        loading.gone()

        // Only server results replace the cache. If a query is present, the early return hands
        // drawing over to the filtered call, so the full list is never drawn over the filtered
        // one.
        if(!filtered) {
            this.loads = driverLoads
            val query = search_view.findViewById<EditText>(R.id.search_field).text.toString()
            if (query.isNotEmpty()) return listLoadsOfVehicle(query)
        }

        /* Configure Refresh */
        swipe_container.isRefreshing = false

        // A new adapter is built on every call, and each row click opens the parking confirmation
        // for that load.
        adapter = DriverParkingAdapter(driverLoads) { dialogConfirmParking(it) }

        rv_loads_parking.layoutManager = LinearLayoutManager(this)
        rv_loads_parking.adapter = adapter

        // An empty result makes the list invisible and shows the empty-state container instead.
        val isEmpty = driverLoads.isEmpty()
        rv_loads_parking visibleOrInvisible !isEmpty
        empty_container visibleOrGone isEmpty
    }

    private fun dialogConfirmParking(load: Load) {
        val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
        val inflate: LayoutInflater = LayoutInflater.from(this)
        // The dialog is not cancelable, so it closes only through its confirm or cancel button.
        val view: View = inflate.inflate(R.layout.dialog_confirm_parking, null)

        val txtVehicle = view.findViewById<TextView>(R.id.txt_vehicle)
        val txtLicensePlate = view.findViewById<TextView>(R.id.txt_vehicle_license_plate)
        val txtDock = view.findViewById<TextView>(R.id.txt_dock)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm_parking)
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel_parking)
        val linearLayout = view.findViewById<LinearLayout>(R.id.linear_rounded)

        linearLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        alertDialog.setView(view)
        alertDialog.setCancelable(false)

        // Any missing vehicle, plate or dock is shown as "S/N".
        txtVehicle.text = load.vehicle ?: "S/N"
        txtLicensePlate.text = load.vehicle_license_plate ?: "S/N"
        txtDock.text = load.dock ?: "S/N"

        btnConfirm.setOnClickListener(object : OnSingleClickListener() {
            // The result comes back through parkSuccess or parkFailed, and both hide the indicator
            // shown here.
            override fun onSingleClick(v: View) {
                loading.visible()
                this@DriverParkingActivity.presenter?.parking(load.id)
                alertDialog.dismiss()
            }
        })

        // Cancelling also refreshes the list, and this shows the loading indicator.
        btnCancel.setOnClickListener {
            getLoads()
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Clears both the loading indicator and the swipe refresh indicator, because either one may
     * have started the request.
     */
    override fun onError() {
        loading.gone()
        swipe_container.isRefreshing = false
        toast(getString(R.string.error_has_occurred))
    }

    /**
     * Reloading after parking shows the updated parked state of the loads.
     */
    override fun parkSuccess() {
        loading.gone()
        toast(getString(R.string.parking_success))
        getLoads()
    }

    override fun parkFailed() {
        loading.gone()
        getLoads()
        toast(getString(R.string.parking_error))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }
}
