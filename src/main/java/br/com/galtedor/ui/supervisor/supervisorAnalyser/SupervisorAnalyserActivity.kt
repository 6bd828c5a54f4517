/*
 * Lets a supervisor review the products of the order held in ApplicationSingleton and then either
 * quarantine it or release it. onCreate shows the loading view and asks the presenter for the
 * products. The presenter answers through listOrderProducts, which hides loading, fills the header
 * and builds the list. Confirming quarantine sends the order through the presenter; on success the
 * supervisor is logged out and the quarantine screen opens. The negative button logs out and
 * returns to the assembler product screen, and errors hide loading and show a toast.
 */
package br.com.galtedor.ui.supervisor.supervisorAnalyser

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsActivity
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantineActivity
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.supervisor.supervisorAnalyser.adapters.AnalyseAdapter
import br.com.galtedor.utils.ApplicationSingleton

import kotlinx.android.synthetic.main.activity_supervisor_analyser.*

class SupervisorAnalyserActivity : BaseActivity(), SupervisorAnalyserContract.View {


    // Read once in onCreate; later uses rely on it through !!.
    private var mOrder: Order? = null
    private var presenter: SupervisorAnalyserContract.Presenter? = null
    private var adapter: AnalyseAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor_analyser)

        configureToolbar(true)

        presenter = SupervisorAnalyserPresenter(this, this, application)

        mOrder = ApplicationSingleton.order

        // With no order no request is made, so loading never shows and only the error toast
        // appears.
        if (mOrder != null) {
            loading.visible()
            presenter!!.getOrderProducts(mOrder!!.id)
        } else {
            toastbottom(
                this,
                stringResource(this, R.string.error_has_occurred),
                supervisor_analyser_container
            )
        }

        positive_button.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        positive_button.setOnClickListener {
            showDialogQuarentine()
        }

        // REORDER_TO_FRONT brings an existing assembler-products activity forward instead of
        // stacking a new one, and finish removes this screen from the back stack.
        negative_button.setOnClickListener {
            supervisorLogout()
            val intent = Intent(this, AssemblerProductsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            mStartActivity(intent, "assembler_products")
            finish()
        }

    }


    fun fillHeader() {
        token_text.text = mOrder!!.token
        order_text.text = mOrder!!.code
        dock_text.text = mOrder!!.dock
        // An order with a null or empty vehicle shows the no-number text instead.
        vehicle_text.text = if (mOrder!!.vehicle.isNullOrEmpty()) {
            stringResource(this, R.string.no_number_prefix)
        } else {
            mOrder!!.vehicle
        }
    }

    fun loadList(list: MutableList<Product>) {
        // Each call builds a new adapter, replacing any earlier list.
        adapter = AnalyseAdapter(list)

        rv_analisys.layoutManager = LinearLayoutManager(this)
        rv_analisys.adapter = adapter
    }

    override fun listOrderProducts(list: MutableList<Product>) {
        loading.gone()
        fillHeader()
        loadList(list)
    }

    // Asks for confirmation before quarantining the order.
    fun showDialogQuarentine() {

        val builder = AlertDialog.Builder(this)
        val orderQuarentineDialog = builder.create()
        val inflater = this.layoutInflater
        // Inflated with a null root because the dialog supplies the parent.
        val dialogLayout = inflater.inflate(R.layout.dialog_quarentine, null)
        // Looked up in dialogLayout, since the dialog reuses the ids positive_button and
        // negative_button that the activity's own buttons also have.
        val btPositiveQuarentine = dialogLayout.findViewById<Button>(R.id.positive_button)
        val btNegativeQuarentine = dialogLayout.findViewById<Button>(R.id.negative_button)

        orderQuarentineDialog.setView(dialogLayout)
        // Not cancelable, so only the two buttons close it.
        orderQuarentineDialog.setCancelable(false)
        btPositiveQuarentine.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // The dialog closes right away; the outcome comes later through quarentineSuccess or
        // onError, which hide the loading view again.
        btPositiveQuarentine.setOnClickListener {
            loading.visible()
            presenter!!.setOrderToQuarentine(mOrder!!)
            orderQuarentineDialog.dismiss()
        }
        btNegativeQuarentine.setOnClickListener {
            orderQuarentineDialog.dismiss()
        }
        orderQuarentineDialog.show()
    }

    override fun onError() {
        loading.gone()
        toastbottom(
            this,
            stringResource(this, R.string.error_has_occurred),
            supervisor_analyser_container
        )

    }

    override fun quarentineSuccess() {

        loading.gone()
        supervisorLogout()

        val intent = Intent(this, AssemblerQuarantineActivity::class.java).apply {
            // Tells the quarantine screen not to show its supervisor menu.
            putExtra("is_show_supervisor_menu", false)
        }

        mStartActivity(intent, "assembler_quarantine")
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        // Returning true makes the logoff menu visible.
        return true
    }
}
