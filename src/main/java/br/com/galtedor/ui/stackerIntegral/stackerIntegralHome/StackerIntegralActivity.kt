/*
 * Shows the stacker's order list, loaded through StackerIntegralPresenter either unfiltered or
 * filtered by a record or vehicle number that is typed or scanned from a QR code. The query state
 * (isSearch, isVehicle, mNumber) lives in fields so onResume, websocket pushes and finished orders
 * all rerun the same query through callService. The presenter answers through the contract
 * callbacks, which switch between the loading, list and empty views. Finishing an order goes
 * through a confirmation dialog, then a slide-out of the tapped card and a reload one second
 * later.
 */
package br.com.galtedor.ui.stackerIntegral.stackerIntegralHome

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.stackerIntegral.adapter.StackerIntegralAdapter
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.websocket.MyWebSocket

import com.google.zxing.integration.android.IntentIntegrator
import com.podcopic.animationlib.library.AnimationType
import com.podcopic.animationlib.library.StartSmartAnimation

import kotlinx.android.synthetic.main.activity_stacker_integral.*

import okhttp3.WebSocket

class StackerIntegralActivity : BaseActivity(),
    StackerIntegralContract.View,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Query state read by every reload: isSearch false loads all orders, otherwise mNumber is sent
     * to getOrdersFiltered with isVehicle as the filter type.
     */
    private var isSearch = false
    private var mNumber = ""
    private var isVehicle = true

    /**
     * Set by onItemCheckClick and dereferenced with !! in animationCardRight, so a finish must
     * start from an item tap.
     */
    private var mHolder: StackerIntegralAdapter.IntegralViewHolder? = null

    private var adapter: StackerIntegralAdapter? = null
    private var listOrders: MutableList<Order>? = null
    private var presenter: StackerIntegralPresenter? = null

    /**
     * Kept so changeViewScan(null) can restore this exact layout.
     */
    private var view: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = View.inflate(this, R.layout.activity_stacker_integral, null)
        setContentView(this.view)
        configureToolbar(false)
        presenter = StackerIntegralPresenter(this, this, this.application)

        searchView()


        // This first adapter is short-lived: callService nulls the RecyclerView adapter, so
        // listOrders builds a new one when results arrive.
        this.listOrders = ArrayList()
        this.adapter = StackerIntegralAdapter(listOrders!!, this)
        rv_stack_integral.layoutManager = LinearLayoutManager(this)
        rv_stack_integral.adapter = this.adapter
        rv_stack_integral.requestFocus()

        val shape = GradientDrawable()
        // Radii are (x, y) pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners get a 30px rounding.
        shape.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 30f, 30f, 30f, 30f)
        shape.setColor(resources.getColor(R.color.colorPrimary))
        layout_search_btn_new_search.background = shape

        layout_search_segment_group.setTintColor(resources.getColor(R.color.colorPrimary))
    }

    override fun onResume() {
        super.onResume()
        // Subscribing here and unsubscribing in onPause limits websocket reloads to while the
        // screen is in the foreground.
        callService(isSearch, isVehicle, mNumber)

        MyWebSocket.subscribeStackerIntegralOrders(this)
    }

    override fun onPause() {
        super.onPause()
        MyWebSocket.unsubscribeStackerIntegralOrders()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    private fun searchView() {

        layout_search_segment_group.setOnCheckedChangeListener(this)
        // The listener is attached first, so this check already runs onCheckedChanged and sets the
        // record-number hint.
        layout_search_segment_group.check(R.id.layout_search_btn_record_number)
        visible(layout_search_img_qrcode)


        // Only the keyboard's search action is consumed by returning true; other actions fall
        // through to default handling.
        edt_search_et_search_field.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    newSearch()
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }

        edt_search_et_search_field.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                when {
                    s.toString().isNotEmpty() -> visible(layout_search_iv_search_close)
                    else -> gone(layout_search_iv_search_close)
                }
            }
        })


        layout_search_img_qrcode.setOnClickListener {
            this.scanBarcodeQrCode()
        }

        layout_search_btn_new_search.setOnClickListener {
            this.newSearch()
        }

        // Clearing returns to the unfiltered list; the text is read after setText(""), so mNumber
        // always ends up empty here.
        layout_search_iv_search_close.setOnClickListener {

            edt_search_et_search_field.setText("")
            isSearch = false

            val value = edt_search_et_search_field.text.toString()

            mNumber = value.trim { it <= ' ' }

            visible(loading)
            callService(isSearch, isVehicle, mNumber)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored; parseActivityResult returns null for request
        // codes that are not the scanner's, which are then passed to super.
        if (resultCode == Activity.RESULT_OK) {
            val result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (result != null) {
                if (result.contents == null) {
                    val errorReadingToken = getString(R.string.common_error_reading_token)
                    toast(this, errorReadingToken)
                } else {

                    // A scanned value is searched like typed text, using whichever segment is
                    // selected.
                    edt_search_et_search_field.setText(result.contents)

                    this.newSearch()

                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    /**
     * Swaps the whole content view; null restores the main layout inflated in onCreate.
     */
    fun changeViewScan(view: View?) {
        if (view == null) setContentView(this.view)
        else setContentView(view)
    }

    fun newSearch() {
        hideKeyboard(edt_search_et_search_field)

        // An empty field only shows a toast; the previous query state and list are kept and
        // nothing is loaded.
        if (checkIsEmpty()) {
            // isVehicle and mNumber are captured at submit time, so later reloads keep this query
            // even if the segment changes; unlike the clear button, the text is not trimmed.
            rv_stack_integral.adapter = null
            isSearch = true
            isVehicle = getType()
            mNumber = edt_search_et_search_field.text.toString()

            visible(loading)
            callService(isSearch, isVehicle, mNumber)
        }
    }

    /**
     * True only when the vehicle segment is checked; any other selection counts as a record
     * number.
     */
    private fun getType(): Boolean {
        return layout_search_segment_group.checkedRadioButtonId == R.id.layout_search_btn_vehicle_number
    }

    /**
     * Returns true when the field has text; when it is empty it toasts the selected segment's
     * label and returns false.
     */
    private fun checkIsEmpty(): Boolean {
        if (edt_search_et_search_field.text.toString().isEmpty()) {
            when (layout_search_segment_group.checkedRadioButtonId) {
                R.id.layout_search_btn_record_number ->
                    Toast.makeText(
                        this,
                        getString(R.string.record_number),
                        Toast.LENGTH_SHORT
                    ).show()
                R.id.layout_search_btn_vehicle_number -> {
                    Toast.makeText(
                        this,
                        getString(R.string.vehicle_number),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            return false
        }
        return true
    }

    /**
     * The parameters shadow the fields of the same names, and every caller passes those fields.
     * The loading view stays until a presenter callback hides it, and the nulled adapter forces
     * listOrders to build a fresh one.
     */
    private fun callService(
        isSearch: Boolean,
        isVehicle: Boolean,
        mNumber: String
    ) {
        visible(loading)
        rv_stack_integral.adapter = null

        if (isSearch) {
            this.presenter?.getOrdersFiltered(mNumber, isVehicle)
        } else {
            this.presenter?.getOrders()
        }
    }

    /**
     * The holder is kept so that a later finishOrderSuccess can animate this card away.
     */
    override fun onItemCheckClick(order: Order, myHolder: StackerIntegralAdapter.IntegralViewHolder) {
        this.mHolder = myHolder
        showDialogFinalize(order)
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons. Yes shows loading and
     * starts finishOrder, whose outcome arrives as finishOrderSuccess or finishOrderError.
     */
    private fun showDialogFinalize(order: Order) {
        val mAlert = AlertDialog.Builder(this).create()
        val v = layoutInflater.inflate(R.layout.dialog_confirmation_stacker_integral, null)

        val title = v.findViewById<TextView>(R.id.title)
        val subtitle = v.findViewById<TextView>(R.id.subtitle)
        val mButtonNo = v.findViewById<Button>(R.id.btn_no)
        val mButtonYes = v.findViewById<Button>(R.id.btn_yes)

        mAlert.setView(v)
        mAlert.setCancelable(false)

        mButtonYes.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        title.text = stringResource(this, R.string.stacker_confirm_dialog_text)
        gone(subtitle)

        mButtonYes.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                visible(loading)
                presenter!!.finishOrder(order)
                mAlert.dismiss()
            }
        })

        mButtonNo.setOnClickListener {
            mAlert.dismiss()
        }

        mAlert.show()
    }


    override fun emptyOrders() {
        // The text depends on the last submitted query: a search that found nothing differs from
        // an empty unfiltered list.
        if (isSearch) {
            empty_container.findViewById<TextView>(R.id.text_empty).text =
                stringResource(this, R.string.search_not_found)
        } else {
            empty_container.findViewById<TextView>(R.id.text_empty).text =
                stringResource(this,R.string.no_orders_available)
        }

        visible(empty_container)
        gone(rv_stack_integral)
        gone(loading)
    }

    override fun listOrders(orders: List<Order>) {
        gone(loading)
        gone(empty_container)

        visible(rv_stack_integral)

        // The adapter is null after every callService, so results replace the adapter each time;
        // setList then also runs on the new one.
        if (rv_stack_integral.adapter == null) {
            this.adapter = StackerIntegralAdapter(orders, this)
            rv_stack_integral.adapter = this.adapter
        }

        this.adapter!!.setList(orders)
    }

    override fun onError() {
        gone(loading)
        val error = stringResource(this,R.string.error_has_occurred)
        toastbottom(this, error, stacker_integral_container)
    }

    /**
     * The 1000 ms slide-out matches the 1000 ms delay in finishOrderSuccess, so the list reloads
     * once the card has left.
     */
    fun animationCardRight() {
        StartSmartAnimation.startAnimation(
            mHolder!!.card, AnimationType.SlideOutRight, 1000, 0, true
        )
    }

    override fun finishOrderError() {
        gone(loading)
        val errorFinishOrder = stringResource(this, R.string.error_finish_order)
        toast(this, errorFinishOrder)
    }

    override fun finishOrderSuccess() {
        animationCardRight()
        Handler().postDelayed({ callService(isSearch, isVehicle, mNumber) }, 1000)
    }

    /**
     * QR scanning is offered only for record numbers; the vehicle segment hides the scan button.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.layout_search_btn_record_number -> {
                edt_search_et_search_field.hint = getString(R.string.record_number)
                visible(layout_search_img_qrcode)
            }
            R.id.layout_search_btn_vehicle_number -> {
                edt_search_et_search_field.hint = getString(R.string.vehicle_number)
                gone(layout_search_img_qrcode)
            }
        }
    }

    /**
     * A null message falls back to the list_already_finalized string. After 2 seconds,
     * mStartActivity is called with "stacker_integral" and a left-slide transition.
     */
    override fun listAlreadyFinalized(message: String?) {
        Toast.makeText(this,
            message ?: stringResource(this,R.string.list_already_finalized),
            Toast.LENGTH_LONG)
            .show()
        Handler().postDelayed({
            mStartActivity(this,"stacker_integral")
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }, 2000)
    }

    override fun showError(message: String) {
        gone(loading)
        Toast.makeText(this,
            message, Toast.LENGTH_LONG)
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff_ranking, menu)

        return true
    }

    override fun onResponseChannel(webSocket: WebSocket, text: String) {
        // Websocket messages may arrive off the main thread, and callService touches views, so the
        // reload is posted to the UI thread.
        runOnUiThread{
            callService(isSearch, isVehicle, mNumber)
        }
    }

    /**
     * Nothing is done on subscription confirmation; reloads come only from onResponseChannel.
     */
    override fun confirmSubscription() {}
}
