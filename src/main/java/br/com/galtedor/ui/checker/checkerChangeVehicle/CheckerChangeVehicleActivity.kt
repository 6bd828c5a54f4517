/*
 * Shows a two-column grid of vehicles fetched through the presenter, lets the user pick one and,
 * after a confirmation dialog, asks the presenter to assign it to the load whose id came in the
 * launching intent. Each change to the search text clears the current selection and requests a new
 * list. The presenter answers through listVehicles, vehicleIsEmpty, onError, changeSuccess or
 * changeFailed, and each of these hides the loading indicator. The save button is enabled only
 * while some adapter item has isSelected set.
 */
package br.com.galtedor.ui.checker.checkerChangeVehicle

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.VehicleData
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerChangeVehicle.adapters.CheckerChangeVehicleAdapter
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.setEnabledState

import kotlinx.android.synthetic.main.activity_checker_change_vehicle.*

class CheckerChangeVehicleActivity : BaseActivity(), CheckerChangeVehicleContract.View {

    private var presenter: CheckerChangeVehicleContract.Presenter? = null
    private var adapter: CheckerChangeVehicleAdapter? = null
    // Stays -1 when the intent carries no "currentLoadId" extra, and that value is then what the
    // save flow sends.
    private var currentLoadId = -1

    override fun onStart() {
        super.onStart()
        // Read in onStart, which runs before the screen takes input, so the id is set before any
        // save click.
        currentLoadId = intent.getIntExtra("currentLoadId", -1)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_change_vehicle)
        presenter = CheckerChangeVehiclePresenter(this, application)
        configureToolbar(true)
        setupView()
    }

    override fun onResume() {
        super.onResume()
        loading.visible()
        // Each return to the foreground requests the unfiltered list, whatever text is in the
        // search field.
        presenter?.getVehicles("")
    }


    private fun setupView() {
        // At this point the adapter is still null, so no item is found and the button receives
        // false.
        updateButton()

        search_layout.findViewById<EditText>(R.id.search_field).hint = "Buscar veículo"

        // The adapter changes the isSelected flags itself; this callback only re-checks the save
        // button.
        adapter = CheckerChangeVehicleAdapter(emptyList(), onItemClick = {
            updateButton()
        })

        rv_checker_vehicles.layoutManager = GridLayoutManager(this, 2)
        rv_checker_vehicles.adapter = adapter

        setupSearchField()

        btn_save.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Uses the first selected item, and does nothing when none is selected.
                adapter?.list?.firstOrNull { t -> t.isSelected }?.let {
                    this@CheckerChangeVehicleActivity.dialogChangeConfirm(currentLoadId, it)
                }
            }
        })
    }


    private fun dialogChangeConfirm(loadId: Int, vehicleData: VehicleData) {
        val dialog = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_change_vehicle, null)
        val title = dialogView.findViewById<TextView>(R.id.title)
        val body = dialogView.findViewById<TextView>(R.id.body)
        val btnYes = dialogView.findViewById<Button>(R.id.btn_landscape_yes)
        val btnNo = dialogView.findViewById<Button>(R.id.btn_landscape_no)

        dialog.also {
            it.setView(dialogView)
            // The dialog cannot be cancelled, so only the yes or no button closes it.
            it.setCancelable(false)
        }
        title.text = getString(R.string.change_vehicle)
        body.text = getString(R.string.change_vehicle_dialog_message, vehicleData.name)
        btnYes.text = getString(R.string.yes_uppercase)
        btnNo.text = getString(R.string.no_uppercase)

        btnYes.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The loading indicator stays up until the presenter calls changeSuccess or
                // changeFailed.
                loading.visible()
                presenter?.updateVehicleFromLoad(loadId, vehicleData.id)
                dialog.dismiss()
            }
        })

        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun setupSearchField() {
        search_layout.findViewById<EditText>(R.id.search_field).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clears the selection before the list is replaced, so a pick that is no longer
                // shown cannot stay selected.
                disableItem()
                if (s.toString().isNotEmpty()) {
                    search_clear.visible()
                    presenter?.getVehicles(s.toString())
                } else {
                    search_clear.gone()
                    presenter?.getVehicles("")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        search_clear.setOnClickListener {
            // Setting empty text triggers onTextChanged, which hides this button and reloads the
            // full list.
            search_layout.findViewById<EditText>(R.id.search_field).setText("")
        }
    }

    // Clears only the first selected item, then updates the save button to match.
    private fun disableItem() {
        adapter?.list?.firstOrNull { d -> d.isSelected }?.also {
            it.isSelected = false
        }
        updateButton()
    }

    private fun updateButton() {
        val itemSelected = adapter?.list?.firstOrNull { t -> t.isSelected }
        btn_save.setEnabledState(itemSelected != null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

    override fun listVehicles(list: List<VehicleData>) {
        loading.gone()
        layout_empty_state.gone()
        rv_checker_vehicles.visible()
        adapter?.update(list)
    }

    override fun vehicleIsEmpty() {
        loading.gone()
        rv_checker_vehicles.gone()
        layout_empty_state.visible()
    }

    override fun onError() {
        loading.gone()
        toast(getString(R.string.error_has_occurred))
    }


    override fun changeSuccess() {
        loading.gone()
        toast(getString(R.string.change_vehicle_success))
        // Leaves the screen only after a successful change. After a failure the user stays here
        // and can try again.
        back()
    }

    private fun back() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun changeFailed() {
        loading.gone()
        toast(getString(R.string.change_vehicle_error))
    }
}
