/*
 * Shows a supervisor the products of the order held in ApplicationSingleton and lets them confirm
 * that order. onCreate shows a loading overlay and asks the presenter for the order's products.
 * The presenter answers through the contract callbacks at the end of the class, and each one hides
 * that same overlay before it shows the list or a message. The positive button opens a
 * confirmation dialog whose confirm button sends the order through setOrderValidade. On success
 * the screen calls supervisorLogout and starts "assembler_home", while the negative button calls
 * supervisorLogout and closes the screen.
 */
package br.com.galtedor.ui.supervisor.supervisorValidate

import android.app.AlertDialog
import android.content.res.Resources
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.supervisor.supervisorValidate.adapters.SupervisorValidateAdapter
import br.com.galtedor.utils.ApplicationSingleton

class SupervisorValidateActivity : BaseActivity(),
    SupervisorValidateContract.View {
    /**
     * A new adapter replaces this one each time a product list arrives; it stays null until the
     * first list is loaded.
     */
    private var adapter: SupervisorValidateAdapter? = null

    private var presenter: SupervisorValidatePresenter? = null
    /**
     * Copied from ApplicationSingleton.order in onCreate; confirming in the dialog requires it to
     * be non-null.
     */
    private var mOrder: Order? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor_validate)
        configureToolbar(false)
        // Built before any request is made, since both the product load and the confirmation go
        // through it.
        presenter = SupervisorValidatePresenter(this, this, this.application)
        mOrder = ApplicationSingleton.order
        // With no order the overlay is never shown and no products are requested, so the list
        // stays empty.
        if (mOrder != null) {
            val loading = findViewById<FrameLayout>(R.id.loading)
            loading.visible()
            presenter?.getProducts(mOrder!!.id)
        }

        // Runs even when mOrder is null; loadHeader reads mOrder null-safely, so a missing order
        // leaves the header fields empty or on their fallback text.
        loadHeader()
        val res: Resources = resources

        findViewById<Button>(R.id.positive_button).setBackgroundColor(res.getColor(R.color.colorPrimary))
        findViewById<Button>(R.id.positive_button).setOnClickListener {
            showDialog()
        }

        findViewById<Button>(R.id.negative_button).setOnClickListener {
            supervisorLogout()
            finish()
        }
    }


    /**
     * Builds a fresh adapter and sets the layout manager again on every call, so a second list
     * fully replaces the first.
     */
    fun loadRecyclerView(products: List<Product>) {
        adapter = SupervisorValidateAdapter(products)
        findViewById<RecyclerView>(R.id.recycler_view_supervisor_validate).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recycler_view_supervisor_validate).setAdapter(adapter)
    }


    fun loadHeader() {
        findViewById<TextView>(R.id.token_text).text = mOrder?.token
        findViewById<TextView>(R.id.order_text).text = mOrder?.code
        // A null or empty vehicle shows the no_number_prefix string instead, while a null token,
        // code or dock leaves its field empty.
        findViewById<TextView>(R.id.vehicle_text).text = if (mOrder?.vehicle.isNullOrEmpty()) this.stringResource(R.string.no_number_prefix) else mOrder?.vehicle
        findViewById<TextView>(R.id.dock_text).text = mOrder?.dock
    }

    fun showDialog() {
        // The dialog is not cancelable, so only its cancel and confirm buttons close it.
        val dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_confirmation_supervisor_validate, null)
        val title = view.findViewById<TextView>(R.id.title)
        val description =
            view.findViewById<TextView>(R.id.description)
        val cancel =
            view.findViewById<Button>(R.id.cancel_button)
        val confirm =
            view.findViewById<Button>(R.id.confirm_button)
        dialog.setView(view)
        dialog.setCancelable(false)
        title.text = stringResource(R.string.dialog_title_order_validate)
        // Only the title is shown, because the description view is hidden.
        description.gone()
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        confirm.setOnClickListener {
            // The overlay shown here is hidden again by validadeSuccess or validadeFailed once the
            // request answers.
            findViewById<FrameLayout>(R.id.loading).visible()
            // The dialog is dismissed as soon as the request is queued, and the result arrives
            // later through the contract callbacks.
            presenter!!.setOrderValidade(mOrder!!)
            dialog.dismiss()
        }
        dialog.show()
    }



    /**
     * Returning true makes the logoff menu appear in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }



    /**
     * Validade Contract
     */
    override fun validadeSuccess() {
        findViewById<FrameLayout>(R.id.loading).gone()
        this.toast(this.stringResource(R.string.order_validate_success))

        // Logs the supervisor out before starting the assembler home screen.
        supervisorLogout()
        mStartActivity(this, "assembler_home")
    }

    override fun validadeFailed() {
        findViewById<FrameLayout>(R.id.loading).gone()
        // The error message is shown at the bottom, anchored to the screen's container view, and
        // the screen stays open for another attempt.
        this.toastbottom(this.stringResource(R.string.error_validate_order), findViewById(R.id.supervisor_validade_container))
    }

    override fun listProducts(products: List<Product>) {
        findViewById<FrameLayout>(R.id.loading).gone()
        loadRecyclerView(products)
    }

    /**
     * The presenter calls this only when loading the products fails.
     */
    override fun onError() {
        findViewById<FrameLayout>(R.id.loading).gone()
        this.toastbottom(getString(R.string.error_has_occurred), findViewById(R.id.supervisor_validade_container))
    }

}
