/*
 * Shows the singleton's current order for assembler analysis, with a header and a product list,
 * and lets the user finalize it. The presenter fetches the order when the screen is created, and
 * again every minute while it is resumed. Each fetch ends in returnOrder, which records the
 * product list and reveals the finalize button. Finalizing requires every product to be checked
 * and a confirmation in a dialog, and success opens the finish ranking.
 */
package br.com.galtedor.ui.assembler.assemblerAnalyse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.assembler.assemblerAnalyse.adapters.AssemblerAnalyseAdapter
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController
import kotlinx.android.synthetic.main.activity_assembler_analyse.*

class AssemblerAnalyseActivity: BaseActivity(), AssemblerAnalyseContract.View {

    private var presenter: AssemblerAnalyseContract.Presenter? = null
    private var mOrder: Order? = null
    private var adapter: AssemblerAnalyseAdapter? = null
    // Stays null until the first returnOrder; allProductsAreChecked dereferences it with !!, and
    // it is only reached through the finalize button, which returnOrder makes visible.
    private var productList: List<Product>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assembler_analyse)

        configureToolbar(false)

        presenter = AssemblerAnalysePresenter(this, this, application)

        // The order must already be in the singleton before launch, since the !! uses below throw
        // on null.
        mOrder = ApplicationSingleton.order
        rv_analisys_assembler.layoutManager = LinearLayoutManager(this)

        // The adapter gets the list object from the singleton's order, the same place returnOrder
        // reads productList from, so flags changed through the rows are the ones checked on
        // finalize.
        adapter = AssemblerAnalyseAdapter(mOrder!!.ordenated_order_products!!)
        rv_analisys_assembler.adapter = adapter

        // Until a fetch returns, the quarantine strip shows the light color and the button is
        // hidden; returnOrder switches both.
        ll_assembler_quarantine.setBackgroundColor(resources.getColor(R.color.primary_light))
        finalize_button.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        finalize_button.gone()

        finalize_button.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (allProductsAreChecked()) {
                    showDialogConfirmation()
                } else {
                    toast(stringResource(R.string.select_all_products))
                }
            }
        })
        loadHeader()
        // This first fetch passes refresh=true; the periodic fetches in startRefresh pass false.
        presenter!!.getOrderById(mOrder!!.id.toLong(), true)
    }

    override fun onResume() {
        super.onResume()
        startRefresh()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startRefresh in onResume, so the repeating fetch follows the screen's
        // visibility.
        RefreshController.getInstance().stopConstantRefresh()
    }

    fun loadHeader() {
        token_text.text = mOrder!!.token
        order_text.text = mOrder!!.code
        dock_text.text = mOrder!!.dock
        vehicle_text.text = if (mOrder!!.vehicle.isNullOrEmpty()) stringResource(R.string.no_number_prefix) else mOrder!!.vehicle
    }

    fun showDialogConfirmation() {
        val alertDialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation_assembler_analyse, null)
        val text = view.findViewById<TextView>(R.id.title)
        val subtext = view.findViewById<TextView>(R.id.sub_title)
        val confirmButton = view.findViewById<Button>(R.id.confirm_button)
        val cancelButton = view.findViewById<Button>(R.id.cancel_button)

        alertDialog.setView(view)
        // Not cancelable, so only the two buttons close it.
        alertDialog.setCancelable(false)

        text.text = stringResource(R.string.stacker_confirm_dialog_text)
        subtext.gone()
        confirmButton.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // The dialog closes at once; the outcome arrives later through finalizeSuccess or onError.
        confirmButton.setOnClickListener {
            presenter!!.finalizeOrder(mOrder!!)
            alertDialog.dismiss()
        }

        cancelButton.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    // Sets any null check_ok to false in place, then returns false if any flag is false; an empty
    // list gives true. For example, flags [true, null] become [true, false] and the result is
    // false.
    fun allProductsAreChecked(): Boolean {
        var checked = true
        productList!!.forEach { product ->
            if (product.check_ok == null) product.check_ok = false
            if (product.check_ok!!.equals(false)) {
                checked = false
            }
        }
        return checked
    }

    // Reloads the order every minute while the screen is visible
    private fun startRefresh() {
        // The runnable reads mOrder each time it runs, so every reload uses the id of the latest
        // returned order.
        RefreshController.getInstance().startConstantRefresh(Runnable { presenter!!.getOrderById(mOrder!!.id.toLong(), false)}, 60000, this)
    }

    override fun getOrderFailed() {
        onError()
    }

    override fun returnOrder(order: Order) {
        // Later reloads and finalizeOrder use this order, but the header is not redrawn.
        mOrder = order
        // The product check uses the list whose rows the user ticks.
        productList = ApplicationSingleton.order!!.ordenated_order_products
        // Runs on every successful fetch, periodic ones included.
        finalize_button.visible()
        ll_assembler_quarantine.setBackgroundColor(resources.getColor(R.color.colorPrimary))
    }

    override fun onError() {
        toastbottom(stringResource(R.string.error_has_occurred), assembler_analyse_container)
    }

    override fun finalizeSuccess() {
        showFinishRanking(this, 0, "assembler_home", "", false)
    }
}
