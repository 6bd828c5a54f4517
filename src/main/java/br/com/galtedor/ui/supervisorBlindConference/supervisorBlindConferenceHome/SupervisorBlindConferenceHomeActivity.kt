/*
 * Shows the supervisor's list of blind conference orders and lets the user narrow it by a search
 * text and by a filter chosen in a dialog. The search box, a scan result, each resume and each
 * websocket message all go through callService, which passes the text and filter type to the
 * presenter. The presenter answers through listOrders, emptyList or onError, and each of these
 * hides the loading indicator. selectedFilter and selectedRadioButtonId keep the dialog's choice
 * between openings, and the websocket subscription lasts from onResume to onPause.
 */
package br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.adapters.SupervisorBlindConferenceAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.websocket.MyWebSocket

import com.google.zxing.integration.android.IntentIntegrator

import kotlinx.android.synthetic.main.activity_supervisor_blind_conference_home.*

import okhttp3.WebSocket

class SupervisorBlindConferenceHomeActivity : BaseActivity(), SupervisorBlindConferenceContract.View {

    /**
     * Null until the first non-empty result arrives, and set back to null by callService before a
     * text search, so emptyList only updates an adapter that is still in use.
     */
    private var mAdapter: SupervisorBlindConferenceAdapter? = null
    /**
     * The radio button checked when the filter dialog first opens ("all", in
     * filter_options_blind_conference_layout).
     */
    private var selectedRadioButtonId: Int = R.id.radio_all
    /**
     * The text of the checked radio button, which CheckerHomeActivity.getFilterType turns into the
     * filter type sent with a text search.
     */
    private lateinit var selectedFilter: String
    private var presenter: SupervisorBlindConferenceContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor_blind_conference_home)
        // Set here because it is lateinit and callService reads it, which first happens from
        // onResume after onCreate.
        selectedFilter = getString(R.string.common_filter_option_all)

        setupSearchView()
        configureToolbar(false)
        // callService dereferences the presenter with !!, so it has to exist before onResume runs.
        presenter = SupervisorBlindConferencePresenter(this, application)

    }

    /**
     * An empty query falls back to the text already in the search box. For example, with "ABC" in
     * the box a reload sends ("ABC", filter type). With an empty box it sends ("", ""), so the
     * chosen filter is not sent at all.
     */
    private fun callService(query: String = "") {
        var search = query
        if(search == "") {
            search = search_view.query.toString()
        }
        if(search != ""){
            mAdapter = null
            presenter!!.getOrdersFiltered(
                search,
                CheckerHomeActivity.getFilterType(selectedFilter, this)
            )
        }else{
            presenter!!.getOrdersFiltered("", "")
        }

    }

    private fun setupSearchView(){
        val searchEditText = search_view.findViewById(R.id.search_src_text) as EditText
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.black_alpha_20))
        searchEditText.hint = "Pesquisar"
        search_view.imeOptions = 6
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the box reloads the whole list, because callService then finds no text
                // and sends empty strings, and it shows the scan icon again.
                if (newText == "") {
                    search_qr_img.visible()
                    callService()
                    loading.visible()
                    hideKeyboard(search_view)
                } else {
                    search_qr_img.gone()
                }
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // An empty submit sends nothing. Otherwise the submitted text is searched directly
                // rather than read back from the box.
                if(query != ""){
                    callService(query!!)
                    loading.visible()
                    hideKeyboard(search_view)
                }
                return true
            }
        })

        search_qr_img!!.setOnClickListener {
            scanBarcodeQrCode()
        }

        // Applying the dialog only stores the filter and updates the hint. The new filter is used
        // on the next call to callService, not straight away.
        card_view_filter!!.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this).create()
            val alertLayout =
                LayoutInflater.from(this).inflate(R.layout.filter_options_blind_conference_layout, null)
            val close = alertLayout.findViewById<Button>(R.id.filterButtonSelectedClose)
            val apply = alertLayout.findViewById<Button>(R.id.filterButtonSelectedApply)
            val filterRadioGroup = alertLayout.findViewById<RadioGroup>(R.id.filterRadioGroup)
            val topBar = alertLayout.findViewById<View>(R.id.topBar)
            apply.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            topBar.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            // Restores the last applied choice, so a radio button is always checked when Apply is
            // pressed.
            filterRadioGroup.check(selectedRadioButtonId)

            close.setOnClickListener {
                alertDialog.dismiss()
            }

            apply!!.setOnClickListener {
                selectedRadioButtonId = filterRadioGroup.checkedRadioButtonId
                var radioButton = alertLayout.findViewById<RadioButton>(selectedRadioButtonId)
                selectedFilter = radioButton.text.toString()
                // For example, a filter labelled X gives the hint "Pesquisar X". The "all" option
                // keeps the plain hint.
                if(selectedFilter != getString(R.string.common_filter_option_all)) {
                    searchEditText.hint = "Pesquisar $selectedFilter"
                } else {
                    searchEditText.hint = "Pesquisar"
                }
                alertDialog.dismiss()
            }

            alertDialog.setView(alertLayout)
            // Not cancelable, so only Close, which discards the change, or Apply dismisses the
            // dialog.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }

    /**
     * Only RESULT_OK is handled. parseActivityResult returns null for requests that are not
     * scanner results, and those are passed on to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (result != null) {
                if (result.contents == null) {
                    toast(this, getString(R.string.common_error_reading_token))
                } else {
                    // The search is sent before the text is put in the box. Setting non-empty text
                    // only makes the change listener hide the scan icon, so it does not send a
                    // second request.
                    callService(result.contents)
                    val searchView = search_view.findViewById(R.id.search_src_text) as EditText
                    searchView.setText(result.contents)
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Reloads each time the screen returns, for example after the approve or refuse screen. It
     * also listens for order messages while the screen is visible, and onPause stops this.
     */
    override fun onResume() {
        super.onResume()
        loading.visible()
        callService()
        MyWebSocket.subscribeSupervisorOrders(this)
    }

    override fun onPause() {
        super.onPause()
        MyWebSocket.unsubscribeSupervisorOrders()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    override fun confirmSubscription() {

    }

    /**
     * Any message reloads with the current box text and filter. The message text itself is not
     * read.
     */
    override fun onResponseChannel(webSocket: WebSocket, text: String) {
        //run on UI Thread
        runOnUiThread {
            callService()
        }

    }

    /**
     * Builds a new layout manager and adapter for each result instead of updating the old adapter.
     */
    override fun listOrders(list: List<Order>) {
        loading.gone()
        empty_container.gone()
        rv_list_orders!!.visible()
        rv_list_orders.layoutManager = LinearLayoutManager(this)
        mAdapter = SupervisorBlindConferenceAdapter(list, this)
        rv_list_orders!!.adapter = mAdapter
    }

    override fun emptyList() {
        loading.gone()
        if(mAdapter != null) {
            mAdapter!!.update(ArrayList<Order>().toList())
        }
        rv_list_orders!!.gone()
        empty_container.visible()
        empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.orders_empty)
    }

    /**
     * The list already shown stays on screen; only the loading indicator and a toast change.
     */
    override fun onError() {
        loading.gone()
        toast(this, stringResource(this, R.string.error_has_occurred))
    }

    /**
     * The chosen order is handed to the next screen through ApplicationSingleton, not through the
     * intent.
     */
    override fun clickCardItem(order: Order) {
        ApplicationSingleton.order = order
        mStartActivity(this, "supervisor_approve_or_refuse")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_logoff, menu)
        return true
    }
}
