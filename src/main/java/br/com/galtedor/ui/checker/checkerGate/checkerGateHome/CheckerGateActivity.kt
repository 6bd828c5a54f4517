/*
 * Lists loads for the gate checker and lets the user narrow them by status, by text search or by a
 * scanned code, then opens the next screen for a tapped load. Every refresh goes through the
 * presenter, which answers with listLoads or onError; both hide the loading indicator and stop the
 * swipe refresh. The current load step, the search text and the chosen filter label are kept in
 * fields and combined by getLoads. A status change, a pull to refresh, a cleared search or a
 * return to the screen all reuse them. The adapter is kept across plain refreshes but dropped
 * before a text search, so search results get a fresh adapter.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateHome

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.ext.visibleConditionally
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateDetail.CheckerGateDetailActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateHome.adapters.CheckerGateAdapter
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.CheckerGateProductsV2Activity
import br.com.galtedor.utils.ApplicationSingleton

import com.google.zxing.integration.android.IntentIntegrator

import kotlinx.android.synthetic.main.activity_checker_gate.*

@Suppress("RedundantElvisExpression")
class CheckerGateActivity : BaseActivity(), CheckerGateContract.View {

    // Load step sent with every request; null means no step filter, and only the status radio
    // group sets it.
    private var loadStepId: Int? = null
    private lateinit var view: View
    private var presenter: CheckerGateContract.Presenter? = null
    private var adapter: CheckerGateAdapter? = null
    // Set by getLoads to whether the last request was a text search.
    private var isSearch = false
    // Id of the button last confirmed in the filter dialog, used to preselect it when the dialog
    // opens again.
    private var selectedRadioButtonId: Int = 0
    // Label text of the chosen filter; getFilterType maps it back to an API filter name by
    // comparing it with string resources.
    private lateinit var selectedFilter: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = View.inflate(this, R.layout.activity_checker_gate, null)
        setContentView(view)
        configureToolbar(false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // The presenter must exist before the refresh and status listeners below can call it.
        presenter = CheckerGatePresenter(this, application)
        swipe_container_loads_checker_gate.setOnRefreshListener {
            search_view_checker_gate.setQuery("", false)
            presenter?.getLoads(loadStepId)
        }
        selectedFilter = getString(R.string.common_filter_option_all)
        selectedRadioButtonId = R.id.rb_all_filter
        setupSearchView()

        // The status group is shown only when the stored role id is 28; otherwise loadStepId stays
        // null.
        rg_status.visibleOrGone(ApplicationSingleton.roleId == 28)

        // Clears any order held in the shared singleton each time this screen is created.
        ApplicationSingleton.order = null
        rg_status.setOnCheckedChangeListener { _, checkedId ->
            loading.visible()
            // Load step used to filter the list for the selected status button
            this.loadStepId = when {
                checkedId == R.id.rb_to_be_released -> 10
                checkedId == R.id.rb_released -> 9
                else -> null
            }
            // Clearing a non-empty query makes onQueryTextChange run with empty text, which shows
            // the scan icon and calls getLoads as well.
            search_view_checker_gate.setQuery("", false)
            presenter?.getLoads(loadStepId)
        }
    }

    // Runs on every return to the screen and right after onCreate, keeping the current query and
    // load step.
    override fun onResume() {
        super.onResume()
        loading.visible()
        getLoads()
    }

    private fun setupSearchView() {

        // Reaches the SearchView's inner text field by the AppCompat id to restyle it; the filter
        // dialog later changes this hint.
        val searchText = search_view_checker_gate.findViewById<EditText>(R.id.search_src_text).apply {
            setTextColor(ContextCompat.getColor(this@CheckerGateActivity, R.color.black))
            setHintTextColor(ContextCompat.getColor(this@CheckerGateActivity, R.color.black_alpha_20))
            hint = "Pesquisar"
        }

        search_view_checker_gate.imeOptions = EditorInfo.IME_ACTION_DONE

        search_view_checker_gate.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Empty submits are ignored; returning true marks the submit as handled, so the
            // SearchView takes no default action.
            override fun onQueryTextSubmit(text: String?): Boolean {
                if (text != "") {
                    loading.visible()
                    getLoads(text!!)
                    hideKeyboard(search_view_checker_gate)
                }
                return true
            }

            // The scan icon shows only while the box is empty, and emptying it reloads without a
            // text filter; typing alone requests nothing until submit.
            override fun onQueryTextChange(text: String): Boolean {

                if (text == "") {
                    search_qr_img_checker_gate.visible()
                    loading.visible()
                    getLoads()
                    hideKeyboard(search_view_checker_gate)
                } else {
                    search_qr_img_checker_gate.gone()
                }

                return true
            }
        })

        search_qr_img_checker_gate.setOnClickListener {
            scanBarcodeQrCode()
        }

        // The dialog only records the chosen filter and updates the hint; the list is not reloaded
        // until the next search or refresh.
        card_view_filter_checker_gate.setOnClickListener {

            val dialog = AlertDialog.Builder(this).create()
            val dialogLayout = LayoutInflater.from(this).inflate(R.layout.filter_options_checker_gate_layout, null)

            val btnCancel = dialogLayout.findViewById<Button>(R.id.btn_filter_close)
            val btnConfirm = dialogLayout.findViewById<Button>(R.id.btn_filter_confirm)
            val rgFilterOptions = dialogLayout.findViewById<RadioGroup>(R.id.rg_filter)
            val divider = dialogLayout.findViewById<View>(R.id.divider7)

            btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            divider.setBackgroundColor(resources.getColor(R.color.colorPrimary))

            // Reopens the dialog with the last confirmed choice checked; a cancel leaves both
            // fields unchanged.
            rgFilterOptions.check(selectedRadioButtonId)

            btnCancel.setOnClickListener { dialog.dismiss() }

            btnConfirm.setOnClickListener {
                selectedRadioButtonId = rgFilterOptions.checkedRadioButtonId
                selectedFilter =
                    dialogLayout.findViewById<RadioButton>(selectedRadioButtonId).text.toString()
                // For example, choosing the truck option sets the hint to "Pesquisar " followed by
                // that option's label.
                if (selectedFilter != getString(R.string.common_filter_option_all))
                    searchText.hint = "Pesquisar $selectedFilter"
                else
                    searchText.hint = "Pesquisar"
                dialog.dismiss()
            }

            dialog.setView(dialogLayout)
            dialog.setCancelable(false)
            dialog.show()

        }


    }

    // An empty argument falls back to the text already in the search box, so onResume keeps an
    // active search. For example, with "ABC" in the box, getLoads() calls getLoadFiltered(step,
    // "ABC", filter type).
    private fun getLoads(query: String = "") {
        val q = if (query == "") search_view_checker_gate.query.toString() else query
        if (q != "") {
            isSearch = true
            // Dropping the adapter makes listLoads build a new one for the results instead of
            // updating the old list.
            adapter = null
            presenter?.getLoadFiltered(loadStepId, q, getFilterType(selectedFilter, this))
        } else {
            isSearch = false
            presenter?.getLoads(loadStepId)
        }
    }

    // Matches by label text; any label not listed here, including the all option, maps to "all".
    private fun getFilterType(filter: String, context: Context) = when (filter) {
        context.getString(R.string.common_filter_option_token) -> "token"
        context.getString(R.string.common_filter_option_truck) -> "vehicle"
        context.getString(R.string.common_filter_option_load) -> "load_code"
        context.getString(R.string.common_filter_option_list) -> "order_code"
        context.getString(R.string.common_filter_option_board) -> "license_plate"
        context.getString(R.string.common_filter_option_transport) -> "trip_number"
        else -> "all"
    }

    override fun listLoads(loads: List<Load>) {
        empty_state_container_checker_gate.visibleConditionally(loads.isEmpty())
        loading.gone()
        // The first result set creates the adapter and attaches it to the recycler view; later
        // results replace its list in place.
        adapter?.let {
            it.updateList(loads)
        }
            ?: run {
                adapter = CheckerGateAdapter(loads, ::onLoadClick)
                recycler_view_loads_checker_gate.adapter = adapter
            }
        swipe_container_loads_checker_gate.isRefreshing = false
    }

    override fun onError() {
        loading.gone()
        swipe_container_loads_checker_gate.isRefreshing = false
        toast(this, getString(R.string.error_has_occurred))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_checker, menu)
        return true
    }

    // The scanned code is submitted as the search text, as typing it would be.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for results that did not come from the scanner, and
        // contents is null when the scan was cancelled, so nothing happens in those cases.
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.contents?.let {
            search_view_checker_gate.setQuery(it, true)
        }
    }

    private fun onLoadClick(load: Load) {

        // Statuses 22 and 23 open the gate detail, 24 and 25 the products check
        when (load.status_id) {
            // Any other status id does nothing on tap.
            22,
            23 -> {
                val intent = Intent(this, CheckerGateDetailActivity::class.java)
                intent.putExtra("load", load)
                mStartActivity(
                    intent,
                    "checker_gate_detail"
                )
            }

            24,
            25 -> {
                goToProductsScreen(load, load.status_id)
            }
        }

    }

    // Resets the products not found in the singleton, then passes the load fields as extras. A
    // missing trip number or vehicle falls back to an empty string, and a missing dock to "S/N".
    private fun goToProductsScreen(load: Load, statusId: Int) {
        ApplicationSingleton.checkerProductsNotFound = null
        Intent(this, CheckerGateProductsV2Activity::class.java).apply {
            putExtra("load.id.key", load.id)
            putExtra("load.status.key", statusId)
            putExtra("trip.number.key", load.trip_number ?: "")
            putExtra("load.code.key", load.code)
            putExtra("load.dock.key", load.dock ?: "S/N")
            putExtra("load.vehicle.key", load.vehicle ?: "")
            mStartActivity(
                this,
                "checker_gate_products"
            )
        }
    }

}
