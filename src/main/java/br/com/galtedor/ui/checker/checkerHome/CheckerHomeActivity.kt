/*
 * Shows the checker's list of loads and offers a release dialog for loads that are ready.
 * callService picks between the presenter's full fetch and its filtered fetch from the search text
 * and the chosen filter. The presenter answers through listLoads, loadsEmpty or onError, and
 * listLoads passes each list to checkRelease. Flags in ApplicationSingleton make sure only one
 * release dialog is open at a time and that each load id is offered once. The periodic refresh
 * started in onResume is stopped again in onPause.
 */
package br.com.galtedor.ui.checker.checkerHome

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerHome.adapters.UpdatedCheckerHomeLoadAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

import kotlinx.android.synthetic.main.activity_checker_home.*

class CheckerHomeActivity : BaseActivity(), CheckerHomeContract.View {


    private lateinit var  view: View
    // Kept as a field so onDestroy can dismiss a release dialog that is still open.
    private var dialogRelease: AlertDialog? = null
    // A null adapter makes the next listLoads build a new adapter instead of updating the current
    // one, which swaps the whole list.
    private var adapter :  UpdatedCheckerHomeLoadAdapter? = null
    private var presenter : CheckerHomeContract.Presenter? = null

    // Set by callService and read by loadsEmpty to choose between the "not found" text and the
    // "empty" text.
    private var isSearch = false
    private var selectedRadioButtonId: Int = 0
    // Holds the text label of the confirmed radio button, which getFilterType matches against
    // string resources.
    private lateinit var selectedFilter: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = View.inflate(this, R.layout.activity_checker_home, null)
        setContentView(view)
        configureToolbar(false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)


        // Must be assigned before any listener or lifecycle callback below reaches presenter!!.
        presenter = CheckerHomePresenter(this, this, application)

        // A swipe always reloads the full list, whatever the search text is, and leaves isSearch
        // unchanged.
        swipe_container.setOnRefreshListener {
            presenter!!.getLoads()
        }
        val shape = GradientDrawable()
        shape.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 30f, 30f, 30f, 30f)

        // The defaults make getFilterType return "all" until the user confirms another filter.
        selectedFilter = getString(R.string.common_filter_option_all)
        selectedRadioButtonId = R.id.radio_all

        setupSearchView()

    }

    private fun setupSearchView() {
        // The SearchView's inner EditText is looked up by its appcompat id so its colors and hint
        // can be styled directly.
        val searchEditText = search_view_checker.findViewById<EditText>(R.id.search_src_text)

        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.black))
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.black_alpha_20))
        searchEditText.hint = "Pesquisar"
        search_view_checker.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search_view_checker.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Empty submissions are ignored, and a non-empty query starts a filtered fetch with
            // the spinner shown.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if(query!=""){
                    callService(query!!)
                    loading.visible()
                    search_view_checker.hideKeyboard()
                }
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text shows the QR icon again and reloads. callService() falls back
                // to the query, which is now empty, so it calls getLoads.
                if(newText==""){
                    search_qr_img.visible()
                    callService()
                    loading.visible()
                    search_view_checker.hideKeyboard()
                }else{
                    search_qr_img.gone()
                }
                return true
            }
        })
        search_qr_img.setOnClickListener{
            scanBarcodeQrCode()
        }
        // The dialog is rebuilt on every click, and the radio group is preselected with the last
        // confirmed choice.
        card_view_filter.setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            val dialog: AlertDialog = builder.create()
            var inflater: LayoutInflater = LayoutInflater.from(this)
            var dialogView: View = inflater.inflate(R.layout.filter_options_layout, null)
            val buttonCancel = dialogView.findViewById<Button>(R.id.cancel_filter_btn)
            val buttonConfirm = dialogView.findViewById<Button>(R.id.confirm_filter_btn)
            val radioGroup = dialogView.findViewById<RadioGroup>(R.id.radio_group)
            val separator = dialogView.findViewById<View>(R.id.separator)

            buttonConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            separator.setBackgroundColor(resources.getColor(R.color.colorPrimary))

            radioGroup.check(selectedRadioButtonId)


            buttonCancel.setOnClickListener {
                dialog.dismiss()
            }
            // Cancel keeps the previous choice. Confirm does not rerun the search, so the new
            // filter only takes effect on the next callService, e.g. the hint reads "Pesquisar "
            // plus the label.
            buttonConfirm.setOnClickListener {
                selectedRadioButtonId = radioGroup.checkedRadioButtonId
                selectedFilter = dialogView.findViewById<RadioButton>(selectedRadioButtonId).text.toString()
                if(selectedFilter != getString(R.string.common_filter_option_all)){
                    searchEditText.hint =  "Pesquisar $selectedFilter"
                }else{
                    searchEditText.hint =  "Pesquisar"
                }

                dialog.dismiss()
            }
            dialog.setView(dialogView)
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. A scan with no contents shows an error toast, and a
        // scan with contents is searched and written into the search field.
        if (resultCode == RESULT_OK) {
            val result: IntentResult? =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            when {
                result != null -> if (result.contents == null) {
                    toast(this, getString(R.string.common_error_reading_token))
                } else {
                    callService(result.contents)
                    search_view_checker.findViewById<EditText>(R.id.search_src_text).setText(result.contents)
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    // With an empty filterParam the current query text is used. If that is also empty, the full
    // list is fetched. For example, query "ABC1234" with the truck filter calls
    // getLoadsFiltered("ABC1234", "vehicle").
    private fun callService(filterParam: String? = "") {
        var filter = filterParam
        if (filter  == ""){
            filter = search_view_checker.query.toString()
        }
        if(filter != ""){
            isSearch = true
            // The adapter is cleared so that filtered results replace the list with a new adapter
            // instead of being merged by updateList.
            adapter = null
            presenter!!.getLoadsFiltered(filter!!, getFilterType(selectedFilter, this))
        } else {
            isSearch = false
            presenter!!.getLoads()
        }
    }

    override fun onResume() {
        // Loads at once, then hands RefreshController a callService callback with 15000 ms.
        // Because callService rereads the query, the refresh keeps the current search.
        loading.visible()
        callService()
        RefreshController.getInstance().startConstantRefresh({ callService() },  15000L, this)
        super.onResume()
    }

    override fun onPause() {
        RefreshController.getInstance().stopConstantRefresh()
        super.onPause()
    }

    override fun onDestroy() {
        // Clears the shared visibility flag so that a later screen can open a release dialog
        // again.
        if (dialogRelease?.isShowing == true) {
            ApplicationSingleton.dialogReleaseAlreadyVisible = false
            dialogRelease!!.dismiss()
        }
        super.onDestroy()
    }

    // Stops both progress indicators before showing the bottom error message.
    override fun onError() {
        swipe_container.isRefreshing = false
        loading.gone()
        toastbottom(this, stringResource(this, R.string.error_has_occurred), checker_home_parent_layout)
    }

    // Dropping the adapter means the next non-empty result creates a fresh one.
    override fun loadsEmpty() {
        swipe_container.isRefreshing = false
        recycler_view_checker_home.adapter = null
        adapter = null
        loading.gone()
        when {
            isSearch -> empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.search_not_found)
            else -> empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.search_vehicle_empty)
        }
        empty_container.visible()
    }

    override fun listLoads(loads: List<Load>) {
        loading.gone()
        empty_container.invisible()
        swipe_container.isRefreshing = false
        // The first result, or the first after a reset, creates the adapter. Later results go
        // through updateList.
        when (adapter) {
            null -> {
                adapter = UpdatedCheckerHomeLoadAdapter(loads, this)
                recycler_view_checker_home.adapter = adapter
            }
            else -> adapter!!.updateList(loads)
        }


        checkRelease(loads)
    }

    // The dialog opens only when this load id has not been offered yet and no release dialog is
    // visible. Both marks are set before the dialog is built, so if several ready loads arrive in
    // one checkRelease loop, only the first one gets a dialog in that pass. The rest are retried
    // on later refreshes.
    fun showDialogRelease(load: Load) {

        if (!ApplicationSingleton.listLoadsIdDialogRelease.contains(load.id) && !ApplicationSingleton.dialogReleaseAlreadyVisible) {
            ApplicationSingleton.dialogReleaseAlreadyVisible = true
            ApplicationSingleton.addLoadIdDialogRelease(load.id)


            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            dialogRelease =  builder.create()
            var inflater: LayoutInflater = LayoutInflater.from(this)
            var dialogView: View = inflater.inflate(R.layout.dialog_release_truck_checker_home, null)
            val textPlacaCarreta = dialogView.findViewById<TextView>(R.id.placa_carreta_text)
            val buttonConfirmar = dialogView.findViewById<TextView>(R.id.confirm_release)
            val imageView = dialogView.findViewById<ImageView>(R.id.imageView4)
            val buttonCancelar = dialogView.findViewById<Button>(R.id.cancel_release)

            dialogRelease!!.setView(dialogView)
            dialogRelease!!.setCancelable(false)
            dialogRelease!!.setCanceledOnTouchOutside(false)

            textPlacaCarreta.text = load.vehicle
            // The load is stored before any click, so the checker_order screen opened by confirm
            // can read it.
            ApplicationSingleton.load = load

            buttonConfirmar.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            imageView.setColorFilter(resources.getColor(R.color.colorPrimary))

            buttonConfirmar.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    mStartActivity(applicationContext, "checker_order")
                    ApplicationSingleton.dialogReleaseAlreadyVisible = false
                    dialogRelease!!.dismiss()
                }
            })
            // Cancel only clears the visibility flag. The id stays recorded, so this load is not
            // offered again through this check.
            buttonCancelar.setOnClickListener {
                ApplicationSingleton.dialogReleaseAlreadyVisible = false
                dialogRelease!!.dismiss()
            }
            dialogRelease!!.show()
        }
    }

    // Offers the release dialog for loads fully assembled, checked and loaded but not yet released
    fun checkRelease(loads: List<Load>?) {
        loads?.let {
            for (load in it) {
                // A null released counts as not released.
                val isReleased = load.released == true
                // Percentages are strings such as "100%". The suffix is removed before parsing, so
                // "100%" gives 100.0 and passes, while "99.5%" gives 99.5 and stops. A null value
                // stays null and fails the comparison. Each later field is parsed only if the
                // earlier one is exactly 100.
                val assembledPercentage = load.assembled_percentage?.removeSuffix("%")?.toDouble()
                if (assembledPercentage == 100.0) {
                    val checkedPercentage = load.checked_percentage?.removeSuffix("%")?.toDouble()
                    if (checkedPercentage == 100.0) {
                        val loadedPercentage = load.loaded_percentage?.removeSuffix("%")?.toDouble()
                        if (loadedPercentage == 100.0 && !isReleased) {
                            showDialogRelease(load)
                        }
                    }
                }
            }
        }
    }

    // A null load is ignored. Otherwise it is stored in the singleton for the order screen before
    // that screen opens.
    override fun onLoadClick(load: Load?) {
        load?.let {
            ApplicationSingleton.load = it
            mStartActivity(this, "checker_order")
        }
    }

    companion object {
        /**
         * Matches the displayed radio label against the localized option strings and returns the
         * search type key, e.g. the truck label gives "vehicle". The "all" label, or any label
         * that matches no option, gives "all".
         */
        fun getFilterType(selectedFilter: String, context: Context): String {
            return when (selectedFilter) {
                context.getString(R.string.common_filter_option_token) -> "token"
                context.getString(R.string.common_filter_option_truck) -> "vehicle"
                context.getString(R.string.common_filter_option_load) -> "load_code"
                context.getString(R.string.common_filter_option_list) -> "order_code"
                context.getString(R.string.common_filter_option_board) -> "license_plate"
                context.getString(R.string.common_filter_option_transport) -> "trip_number"
                else -> "all"
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_checker, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

}
