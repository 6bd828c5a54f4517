/*
 * Shows the operator's list of orders and lets the operator attach a token to one of them. The
 * presenter fetches all orders or filtered ones and answers through listOrders or emptyOrders.
 * While the screen is resumed, each websocket message triggers a fresh fetch. After a successful
 * association, an order that already has a token opens the next screen; otherwise a dialog asks
 * for the token, typed or scanned. Both paths go through a confirmation dialog before
 * updateOrderToken runs. mOrder carries the order across the scanner round trip, and isSearch
 * picks the empty-list text.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorHome

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.lpOperator.lpOperatorHome.adapters.LpOperatorHomeAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.websocket.MyWebSocket

import com.google.zxing.integration.android.IntentIntegrator

import kotlinx.android.synthetic.main.activity_lp_operator_home.*

import okhttp3.WebSocket

class LpOperatorHomeActivity : BaseActivity(), LpOperatorHomeContract.View {

    private var presenter: LpOperatorHomeContract.Presenter? = null
    private lateinit var view: View
    /**
     * Set to true only by the search button and reset by the close icon; emptyOrders reads it to
     * choose between the search_not_found and search_vehicle_empty texts.
     */
    private var isSearch: Boolean = false
    private var adapter: LpOperatorHomeAdapter? = null
    /**
     * Created once with this activity as context and reattached on every listOrders call.
     */
    private var layoutManager = LinearLayoutManager(this)
    /**
     * Holds the order from the last successful association so onActivityResult can still reach it
     * after the scanner activity returns; that path needs associateOrderSucess to have run first.
     */
    private var mOrder: Order? = null
    private var vehicleFilter: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = View.inflate(this, R.layout.activity_lp_operator_home, null)
        setContentView(view)
        configureToolbar(false)
        // Keeps the keyboard closed on entry even though the screen opens with a text field.
        window.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        presenter = LpOperatorHomePresenter(this, this, this.application)
        addTextChangedInSearch()
        addClickInButtonSearch()
        val gd = GradientDrawable()
        val colorPrimary = resources.getColor(R.color.colorPrimary)
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the bottom two corners are rounded, by 30px each.
        gd.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 30f, 30f, 30f, 30f)
        gd.setColor(colorPrimary)
        edt_search_et_search_field.inputType = TYPE_CLASS_TEXT
        btn_search.background = gd
        // The loading view stays up until the presenter calls listOrders, emptyOrders or onError.
        visible(loading)
        presenter!!.getOrders()

    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so websocket refreshes only reach a visible screen; onResume also
        // runs after onCreate, so the subscription starts on first display.
        MyWebSocket.unsubscribeLpOrders()
    }

    override fun onResume() {
        super.onResume()
        MyWebSocket.subscribeLpOrders(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

    override fun emptyOrders() {
        if(isSearch)
            empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.search_not_found)
        else
            empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.search_vehicle_empty)
        // Dropping the adapter clears any rows left from an earlier result.
        rv_lp_operator_home.adapter = null
        visible(empty_container)
        gone(loading)
    }

    override fun listOrders(orders: MutableList<Order>) {
        invisible(loading)
        invisible(empty_container)
        adapter = LpOperatorHomeAdapter(orders, presenter!!, this)
        rv_lp_operator_home.layoutManager = layoutManager
        rv_lp_operator_home.adapter = adapter

    }

    override fun associateOrderSucess(order: Order) {
        mOrder = order
        toast(this, stringResource(this, R.string.order_associate_user))
        // A null or empty token means the operator must supply one; an order that already has a
        // token goes straight to mounting.
        if (order.token.isNullOrEmpty()) {
            showDialogAssociate(order)
        } else callMountingOrder(order)
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; it closes only through cancel, the
     * scanner icon or a confirmed token.
     */
    fun showDialogAssociate(order: Order) {
        var pallet_type = order.pallet_type
        val builderAlert = AlertDialog.Builder(this)
        val dialog: AlertDialog = builderAlert.create()
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_associate_lp_home, null)
        val token: EditText = view.findViewById(R.id.edt_et_text_field)
        val typePallet: TextView = view.findViewById(R.id.text_type_pallet)
        val cancel: Button = view.findViewById(R.id.btn_et_cancel)
        val confirm: Button = view.findViewById(R.id.btn_et_confirm)

        // Tapping the drawable at the end of the field opens the scanner
        token.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_UP) {
                // Index 2 is the right-hand compound drawable, so a release at or beyond its left
                // edge counts as a tap on the icon.
                if (event.rawX >= (token.right - token.compoundDrawables[2].bounds.width())) {
                    scan()
                    // The entry dialog is closed because the scanned token returns through
                    // onActivityResult, which opens the confirmation on its own with mOrder.
                    dialog.dismiss()
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        dialog.setView(view)
        dialog.setCancelable(false)
        typePallet.text = pallet_type
        confirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        // Cancelling shows the loading view and reloads the full list.
        cancel.setOnClickListener {
            showLoading()
            presenter!!.getOrders()
            dialog.dismiss()
        }
        confirm.setOnClickListener {
            // The entry dialog is passed along so a confirmed token closes both dialogs. The field
            // is cleared so that, if the confirmation is cancelled, the operator retypes into an
            // empty field.
            showDialogConfirmation(token.text.toString(), order, dialog)
            token.setText("")

        }
        dialog.show()
    }

    fun scan() {
        // Accepts any barcode format, without a beep and with orientation locked; the result
        // arrives in onActivityResult.
        val integrator = IntentIntegrator(this).apply {
            setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
            setBeepEnabled(false)
            setOrientationLocked(true)
            setPrompt(this@LpOperatorHomeActivity.getString(R.string.barcode_qrcode_scan_message))
        }

        integrator.initiateScan()
    }

    override fun updateOrderFailed() {
        toastbottom(this, stringResource(this, R.string.error_refresh), lp_operator_home)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // parseActivityResult returns null for results that did not come from the scanner, and
            // null contents mean nothing was read.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (result != null) {
                if (result.contents == null) {
                    toast(this, getString(R.string.common_error_reading_token))
                } else {
                    val token = result.contents
                    showDialogConfirmation(token, mOrder!!, null)
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    /**
     * dialog is the token-entry dialog to close on confirm, or null when the token came from the
     * scanner, because that dialog was already dismissed.
     */
    fun showDialogConfirmation(token: String, order: Order, dialog: AlertDialog?) {

        val builderAlert =
            AlertDialog.Builder(this)
        val confirmationDialog: AlertDialog = builderAlert.create()
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation_lp_operator_token, null)

        val message: TextView = view.findViewById(R.id.message)
        val title: TextView = view.findViewById(R.id.title)
        val cancel: Button = view.findViewById(R.id.btn_et_cancel)
        val confirm: Button = view.findViewById(R.id.btn_et_confirm)

        confirmationDialog.setView(view)
        confirmationDialog.setCancelable(false)
        confirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        title.text = resources.getString(R.string.confirm_token)
        title.setTypeface(null, Typeface.BOLD)
        message.text = resources.getString(R.string.common_token) + ": " + token
        confirm.text = resources.getString(R.string.confirm_uppercase)
        // Cancel closes only the confirmation, so a typed token can be entered again in the entry
        // dialog that is still open.
        cancel.setOnClickListener {
            confirmationDialog.dismiss()
        }
        confirm.setOnClickListener {
            // Both dialogs close right after the request is sent; its outcome comes back later
            // through the View callbacks.
            presenter!!.updateOrderToken(order, token)
            if (dialog != null) {
                dialog.dismiss()
            }
            confirmationDialog.dismiss()
        }
        confirmationDialog.show()
    }

    override fun onError() {
        gone(loading)
        toastbottom(this, stringResource(this, R.string.error_has_occurred), lp_operator_home)
    }

    fun addTextChangedInSearch() {
        edt_search_et_search_field.setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }

        edt_search_et_search_field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Records the field's text after every edit.
                vehicleFilter = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any text shows the clear icon. When the text becomes empty, including through
                // the close icon's setText, search runs with an empty filter before that handler's
                // own getOrders call.
                if (s.toString().length > 0) {
                    visible(iv_close_search)
                } else {
                    search()
                    invisible(iv_close_search)
                }
            }
        })
        iv_close_search.setOnClickListener {
            edt_search_et_search_field.setText("")
            presenter!!.getOrders()
            isSearch = false
        }
    }

    fun addClickInButtonSearch() {
        btn_search.setOnClickListener {
            isSearch = true
            search()
        }

    }

    fun search() {
        hideKeyboard(edt_search_et_search_field)
        visible(loading)
        vehicleFilter = edt_search_et_search_field.text.toString()
        // The filter is read straight from the field, so it always matches what is shown.
        presenter!!.getOrdersFiltered(edt_search_et_search_field.text.toString())
    }

    override fun callMountingOrder(order: Order) {
        // The chosen order is handed to the next screen through ApplicationSingleton rather than
        // the intent.
        ApplicationSingleton.order = order
        mStartActivity(this, "lp_operator_stacking")
    }

    override fun associateOrderFailed() {
        showDialogListInUse()
    }

    override fun tokenInUse() {
        toast(this, stringResource(this, R.string.token_in_use_uppercase))
    }

    override fun showLoading() {
        visible(loading)
    }

    override fun onResponseChannel(webSocket: WebSocket, text: String) {
        // The websocket callback may arrive off the main thread, so the refetch is posted to the
        // UI thread.
        runOnUiThread {
            getOrders()
        }
    }

    /**
     * Nothing needs to happen when the subscription is confirmed.
     */
    override fun confirmSubscription() {

    }

    fun getOrders() {
        presenter!!.getOrders()
    }

}
