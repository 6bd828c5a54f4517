/*
 * Shows the loads list for the stacker screen and asks the presenter for data, which it renders
 * through listLoads, onEmptyLoads and onError. Every data path except swipe-to-refresh goes
 * through callService: search submit, clearing the search text, a QR scan result, onResume and the
 * periodic refresh. callService turns the search text and the chosen filter label into either a
 * filtered search or a full reload. The presenter's answers reuse one adapter, or rebuild it after
 * it has been reset to null.
 */
package br.com.galtedor.ui.stacker.stackerHome

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.stacker.stackerHome.adapters.UpdatedStackerHomeAdapter
import br.com.galtedor.utils.RefreshController

import com.google.zxing.integration.android.IntentIntegrator

import kotlinx.android.synthetic.main.activity_stacker_home.*

class StackerHomeActivity : BaseActivity(), StackerHomeContract.View {

    // Holds the visible text of the checked radio button, not an id. callService passes it to
    // CheckerHomeActivity.getFilterType, and the OK handler compares it with the "all" option
    // string to pick the search hint.
    private lateinit var selectedFilter: String
    // Restores the checked radio button each time the filter dialog opens. It starts at
    // rb_drop_vehicle, while selectedFilter starts at the "all" label.
    private var selectedRadioButtonId: Int = 0

    private lateinit var view: View
    // When this is null, the next listLoads builds a new adapter and attaches it; otherwise it
    // calls updateList. It is reset to null by onEmptyLoads and by every filtered search in
    // callService.
    private var adapter: UpdatedStackerHomeAdapter? = null

    // Set by callService so that onEmptyLoads can show "search not found" after a filtered search
    // and "no loads" after a full reload.
    private var isSearch = false
    // Created in onCreate. Later calls use !!, so no callback may run before onCreate.
    private var presenter: StackerHomeContract.Presenter? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        view = View.inflate(this, R.layout.activity_stacker_home, null)
        setContentView(view)
        configureToolbar(false)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        presenter = StackerHomePresenter(this, this, this.application)
        // Swipe-to-refresh always reloads the unfiltered list, even when search text is present,
        // because it skips callService.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_container_loads_stacker)
            .setOnRefreshListener { presenter!!.getLoads() }

        view.findViewById<Button>(R.id.btn_stacker_complete).setOnClickListener {
            goStackerComplete()
        }

        // Must be set in onCreate, before onResume runs callService. Reading a lateinit property
        // earlier would throw.
        selectedFilter = getString(R.string.common_filter_option_all)
        selectedRadioButtonId = R.id.rb_drop_vehicle

        setupSearchView()

    }

    private fun setupSearchView() {

        val linearLayoutSearch = view.findViewById<SearchView>(R.id.search_view_stacker)
        // Reaches the SearchView's inner text field by id so it can be restyled. onActivityResult
        // writes scanned text into the same field.
        val searchPlate = linearLayoutSearch.findViewById(R.id.search_src_text) as EditText
        searchPlate.setTextColor(ContextCompat.getColor(this, R.color.black))
        searchPlate.setHintTextColor(ContextCompat.getColor(this, R.color.black_alpha_20))
        searchPlate.hint = "Pesquisar"

        val imeOption = 6
        view.findViewById<SearchView>(R.id.search_view_stacker).imeOptions = imeOption

        view.findViewById<SearchView>(R.id.search_view_stacker).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A non-empty query is passed as the explicit term, so callService uses it directly
            // instead of reading the field.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != "") {
                    loading.visible()
                    callService(query!!)
                    search_view_stacker.hideKeyboard()
                }
                return true
            }

            // Clearing the field shows the QR button again and reloads the full list: callService
            // then reads an empty query and calls getLoads. Typing only hides the QR button, and
            // the search waits for submit.
            override fun onQueryTextChange(term: String): Boolean {
                if (term == "") {
                    view.findViewById<ImageView>(R.id.search_qr_img_stacker).visible()
                    loading.visible()
                    callService()
                    search_view_stacker.hideKeyboard()
                } else {
                    view.findViewById<ImageView>(R.id.search_qr_img_stacker).gone()
                }
                return true
            }
        })

        // The scan result comes back through onActivityResult.
        view.findViewById<ImageView>(R.id.search_qr_img_stacker).setOnClickListener {
            scanBarcodeQrCode()
        }

        // Builds a new dialog on every tap. It is not cancelable, so only Cancel or OK close it,
        // and Cancel keeps the previous selection.
        view.findViewById<CardView>(R.id.card_view_filter_stacker).setOnClickListener {
            val mBuilder = AlertDialog.Builder(this)
            val mAlertDialog = mBuilder.create()

            val parent = LayoutInflater.from(this).inflate(R.layout
                .filter_options_stacker_layout, null)

            val cancelBtn = parent.findViewById<Button>(R.id.cancel_btn)
            val okBtn = parent.findViewById<Button>(R.id.ok_btn)
            val groupRadios = parent.findViewById<RadioGroup>(R.id.filter_radio_group)
            val horizontalLine = parent.findViewById<View>(R.id.horizontal_line)

            okBtn.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            horizontalLine.setBackgroundColor(resources.getColor(R.color.colorPrimary))

            groupRadios.check(selectedRadioButtonId)

            cancelBtn.setOnClickListener { mAlertDialog.dismiss() }

            // Stores the new filter without searching. It takes effect on the next callService
            // call, from a submit, a scan or the periodic refresh.
            okBtn.setOnClickListener {
                selectedRadioButtonId = groupRadios.checkedRadioButtonId
                selectedFilter = parent.findViewById<RadioButton>(selectedRadioButtonId).text.toString()
                // The hint names the chosen filter by appending its label, except for the "all"
                // option, which keeps the plain hint.
                if (selectedFilter != getString(R.string.common_filter_option_all)) {
                    searchPlate.hint = "Pesquisar $selectedFilter"
                } else {
                    searchPlate.hint =  "Pesquisar"
                }
                mAlertDialog.dismiss()
            }

            mAlertDialog.setView(parent)
            mAlertDialog.setCancelable(false)
            mAlertDialog.show()
        }
    }

    override fun listLoads(listLoads: List<Load>) {
        view.findViewById<LinearLayout>(R.id.empty_container).gone()
        loading.gone()
        // The first non-empty result after the adapter was reset creates it. Later results just
        // swap the data.
        if (adapter == null) {
            adapter = UpdatedStackerHomeAdapter(listLoads, presenter!!)
            view.findViewById<RecyclerView>(R.id.recycler_view_loads_stacker).adapter = adapter
        } else {
            adapter!!.updateList(listLoads)
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_container_loads_stacker).isRefreshing = false
    }

    // Only RESULT_OK is handled. parseActivityResult returns null for request codes that do not
    // belong to the scanner, and those go to super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
            if (result != null) {
                // A scan that returned no contents shows a read-error toast instead of searching.
                if (result.contents == null) {
                    val errorMessage = getString(R.string.common_error_reading_token);
                    toast(errorMessage)
                } else {
                    // Searches with the scanned text first, then copies it into the search field.
                    // That copy fires onQueryTextChange with non-empty text, which only hides the
                    // QR button.
                    val loadContent = result.contents
                    callService(loadContent)

                    val search = view.findViewById<SearchView>(R.id.search_view_stacker)
                    val searchText = search.findViewById(R.id.search_src_text) as EditText
                    searchText.setText(result.contents)
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    // Shows the spinner, starts the periodic callService, then calls it once right away so the
    // list does not wait for the first tick.
    override fun onResume() {
        super.onResume()
        showLoading()
        RefreshController.getInstance().startConstantRefresh({ callService() }, 15000, this)
        callService()
    }

    // Paired with the start in onResume, so each resume starts one constant refresh.
    override fun onPause() {
        super.onPause()
        RefreshController.getInstance().stopConstantRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's pending requests so none calls back this closed screen.
        presenter?.onDestroy()
    }

    private fun goStackerComplete() {
        mStartActivity(this, "stacker_complete")
        overridePendingTransition(R.anim.move_in_top, R.anim.move_out_top)

    }

    // Detaches and drops the adapter, so the next non-empty result builds a new one.
    override fun onEmptyLoads() {
        view.findViewById<RecyclerView>(R.id.recycler_view_loads_stacker).adapter = null
        adapter = null
        loading.gone()


        view.findViewById<SwipeRefreshLayout>(R.id.swipe_container_loads_stacker).isRefreshing = false
        // The message depends on whether the last request was a search.
        if (isSearch) {
            view.findViewById<LinearLayout>(R.id.empty_container).findViewById<TextView>(R.id.text_empty).text =
                stringResource(R.string.search_not_found)
        } else {
            view.findViewById<LinearLayout>(R.id.empty_container).findViewById<TextView>(R.id.text_empty).text =
                stringResource(R.string.empty_loads_stacker)
        }
        view.findViewById<LinearLayout>(R.id.empty_container).visible()
    }

    @SuppressLint("RestrictedApi")
    override fun onError() {
        loading.gone()
        view.findViewById<LinearLayout>(R.id.empty_container).gone()
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_container_loads_stacker).isRefreshing = false
        val message = stringResource(R.string.error_has_occurred)
        toastbottom(message, view.findViewById<RelativeLayout>(R.id.stacker_home_layout_parent))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff_ranking, menu)
        return true
    }

    // Term precedence is explicit barcode, then current query text, then full list. With barcode
    // "" and query "ABC", this calls getLoadFiltered("ABC", getFilterType(selectedFilter)); with
    // both empty, it calls getLoads. Nulling the adapter makes filtered results build a new
    // adapter.
    private fun callService(barcode: String = "") {
        var term: String = barcode
        if (term == "") {
            term = view.findViewById<SearchView>(R.id.search_view_stacker).query.toString()
        }
        if (term != "") {
            isSearch = true
            adapter = null
            presenter!!.getLoadFiltered(term, CheckerHomeActivity.getFilterType(selectedFilter, this))
        } else {
            isSearch = false
            presenter!!.getLoads()
        }
    }

    companion object {
    }

    // Called by the presenter when an item is clicked, before it opens the vehicle load screen.
    override fun stopConstantRefresh() {
        RefreshController.getInstance().stopConstantRefresh()
    }

    private fun showLoading() {
        loading.visible()
    }

    // The presenter stores the chosen load in ApplicationSingleton before calling this.
    override fun startVehicleLoadActivity() {
        mStartActivity(this, "stacker_vehicle_load")
    }

}
