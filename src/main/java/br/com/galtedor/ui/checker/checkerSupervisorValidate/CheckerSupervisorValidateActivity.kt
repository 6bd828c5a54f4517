/*
 * Shows the order held in ApplicationSingleton for a supervisor to confirm: a header with its
 * token, code, vehicle and box count, and a list of its ordered products. The positive button
 * hands the order to the presenter, which answers through the contract callbacks. Success logs the
 * supervisor out and returns to the checker home; failure shows a bottom toast. The negative
 * button just closes the screen. The order is read once in onCreate, so later changes to the
 * singleton are not picked up.
 */
package br.com.galtedor.ui.checker.checkerSupervisorValidate

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerSupervisorValidate.adapters.ProductsValidationAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import android.os.Bundle

class CheckerSupervisorValidateActivity : BaseActivity(), CheckerSupervisorValidateContract.View {

    private var mOrder: Order? = null
    private var productList: List<Product>? = null
    private var adapter: ProductsValidationAdapter? = null
    private var presenter: CheckerSupervisorValidatePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_supervisor_validate)

        configureToolbar(false)
        // The activity serves as both the Context and the view that receives validateSuccess or
        // validateFailed.
        presenter = CheckerSupervisorValidatePresenter(this, this, application)
        mOrder = ApplicationSingleton.order
        // Without an order, productList stays null, so mountList attaches no adapter and the list
        // stays empty.
        mOrder?.let { productList = it.ordenated_order_products }
        loadHeader()
        mountList()


        findViewById<Button>(R.id.negative_button).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.positive_button).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        findViewById<Button>(R.id.positive_button).setOnClickListener (object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Does nothing if the singleton held no order at creation; OnSingleClickListener guards
                // against a repeated tap sending the update twice.
                mOrder?.let { presenter!!.validadeOrder(it) }
            }
        })
    }

    /**
     * Monta a lista com os produtos que possui no pedido
     */
    private fun mountList() {
        productList?.let {
            adapter = ProductsValidationAdapter(it)
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        }
    }

    /**
     * Carrega os dados do cabeçalho com as informações do pedido
     */
    private fun loadHeader() {
        mOrder?.let {
            findViewById<TextView>(R.id.stall_token).text = it.token
            findViewById<TextView>(R.id.stall_name).text = it.code
            // A missing vehicle is shown as the fixed text S/N rather than left blank.
            findViewById<TextView>(R.id.stall_vehicle).text = if(it.vehicle == null){"S/N"}else{it.vehicle}
            findViewById<TextView>(R.id.quantity_box).text = "${it.quantity_box}"
        }
    }

    //region CONTRACT
    override fun validateFailed() {
        toastbottom(this, stringResource(this,R.string.error_has_occurred), findViewById<ConstraintLayout>(R.id.checker_supervisor_validate_container))
    }

    override fun validateSuccess() {
        // Runs only after the server accepted the update; supervisorLogout is called before
        // checker_home is started.
        supervisorLogout()
        mStartActivity(this@CheckerSupervisorValidateActivity, "checker_home")
    }
}
