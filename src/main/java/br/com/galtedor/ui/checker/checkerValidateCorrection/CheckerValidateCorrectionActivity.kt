/*
 * Shows the orders awaiting validation or correction, filters them by record number as the user
 * types, and moves on once an order is claimed. The presenter reloads orders on every resume and
 * on the update button. A result that is not from a search is kept in listOrders, and each
 * keystroke rebuilds the list from that kept copy. Tapping a card stores the order in
 * ApplicationSingleton and asks the presenter to associate it; on success the activity opens the
 * quarantine or product screen.
 */
package br.com.galtedor.ui.checker.checkerValidateCorrection

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantineActivity
import br.com.galtedor.ui.checker.checkerValidateCorrection.adapters.CheckerValidateCorrectionAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener

import kotlinx.android.synthetic.main.activity_checker_validate_correction.*

class CheckerValidateCorrectionActivity: BaseActivity(), CheckerValidateCorrectionContract.View {
    private var presenter: CheckerValidateCorrectionContract.Presenter? = null
    private var adapter: CheckerValidateCorrectionAdapter? = null
    // True while the search field holds text; ordersIsEmpty reads it to choose between the
    // not-found message and the no-orders message.
    private var isSearch = false
    // Full list from the last presenter load. Searches filter this copy and never replace it. It
    // stays null until a load returns at least one order.
    private var listOrders: List<Order>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_validate_correction)
        configureToolbar(true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        search_field_layout.findViewById<EditText>(R.id.search_field).hint = stringResource(this, R.string.record_number)

        presenter = CheckerValidateCorrectionPresenter(this, this, application)

        btn_update.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                loading.visible()
                presenter!!.getOrdersToValidate()
            }
        })

        search_field_layout.findViewById<EditText>(R.id.search_field).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Matching is exact equality with the order token, so typing "12" does not match a
                // token "123". Until a load has stored listOrders, typing only toggles the clear
                // button and the flag.
                if (s.toString().count() > 0) {
                    search_clear.visible()
                    isSearch = true
                    if (listOrders != null) {
                        listOrdersToValidate(listOrders!!.filter { e -> e.token == s.toString() }, true)
                    }
                } else {
                    isSearch = false
                    search_clear.gone()
                    if (listOrders != null) {
                        // Clearing the field restores the kept list minus orders with an empty
                        // token, and passes true so the kept list is not overwritten.
                        listOrdersToValidate(listOrders!!.filter { e -> e.token != "" }, true)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun afterTextChanged(s: Editable) { }
        })

        search_clear.setOnClickListener {
            // Setting empty text fires onTextChanged, which hides this button and restores the
            // list.
            search_field_layout.findViewById<EditText>(R.id.search_field).setText("")
        }

    }

    override fun onResume() {
        super.onResume()
        // Detaching the adapter drops the previous rows while the reload runs.
        rv_checker_validate_correction.adapter = null
        loading.visible()
        presenter!!.getOrdersToValidate()
    }

    override fun listOrdersToValidate(orders: List<Order>, isSearch: Boolean) {
        // Only presenter results, where isSearch is false, replace the kept list; filtered results
        // are displayed without touching it.
        if (!isSearch) {
            listOrders = orders
        }

        loading.invisible()
        btn_update.invisible()
        rv_checker_validate_correction.layoutManager = LinearLayoutManager(this)
        adapter = CheckerValidateCorrectionAdapter(orders, this, false)
        rv_checker_validate_correction.adapter = adapter
    }

    override fun onError() {
        loading.invisible()
        toastbottom(this, stringResource(this, R.string.error_has_occurred), container_checker_validate)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

    override fun ordersIsEmpty() {
        loading.invisible()
        btn_update.visible()
        if (isSearch) {
            empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.search_not_found)
        } else {
            empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.orders_to_validate_is_empty)
        }
        empty_container.visible()
    }

    override fun onItemCardClick(order: Order) {
        ApplicationSingleton.order = order
        // Passing true makes the presenter send start_reconfirmation rather than associate.
        presenter!!.associateOrderToUser(order, true)
    }

    override fun onErrorAssociateUser() {
        toastbottom(this, stringResource(this, R.string.loading_in_use_uppercase), container_checker_validate)
    }

    override fun orderAssociateSucess(order: Order) {
        toast(this, stringResource(this, R.string.order_associate_user))
        // After a 500 ms delay, a quarantine flag of true opens the quarantine screen with
        // is_validate_correction set; a null or false flag goes to the product screen.
        Handler().postDelayed( {
            if (order.quarantine != null && order.quarantine!!) {
                val intent = Intent(this, CheckerQuarantineActivity::class.java)
                intent.putExtra("is_validate_correction", true)
                mStartActivity(intent, "checker_quarantine")
            } else {
                mStartActivity(this, "checker_product")
            }
        }, 500)

    }
}
