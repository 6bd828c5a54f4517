/*
 * Shows the products of one delivery. It reads the DriverDelivery under "delivery" and the load id
 * under "load_id" from the launching Intent, fills in the client name and address, and asks
 * DriverProductsPresenter for the products. The presenter answers through listProducts,
 * onEmptyProducts or onError, and each of these stops both the pull-to-refresh spinner and the
 * loading indicator. Pulling to refresh sends the same request again with the same arguments.
 */
package br.com.galtedor.ui.driver.delivery.driverProducts

import android.os.Bundle
import android.view.Menu
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.driver.DriverDelivery
import br.com.galtedor.models.driver.DriverProduct
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.driver.delivery.driverProducts.adapters.DriverProductAdapter

import kotlinx.android.synthetic.main.activity_driver_products.*

class DriverProductsActivity : BaseActivity(), DriverProductsContract.View {

    private var adapter: DriverProductAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var presenter: DriverProductsContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_products)
        configureToolbar(true)

        val application = this.application
        presenter = DriverProductsPresenter(this, this, application)


        // A missing extra, or one that is not a DriverDelivery, gives null; the header texts are
        // then left unset and no products request is ever made.
        val driverDelivery = intent.getSerializableExtra("delivery") as? DriverDelivery
        if (driverDelivery != null) {
            tv_name_client_delivery.text = driverDelivery.client_name
            tv_name_address_delivery.text = DriverDelivery.getFullAddress(driverDelivery, this)
        }

        // When the extra is absent, 0 is sent to the presenter as the load id.
        val idLoad = intent.getIntExtra("load_id", 0)

        swipe_container_products.setOnRefreshListener {
            driverDelivery?.let {
                presenter!!.getProducts(idLoad, driverDelivery.delivery_sequence, driverDelivery.client_id)
            }
        }

        loading.visible()

        driverDelivery?.let {
            presenter!!.getProducts(idLoad, driverDelivery.delivery_sequence, driverDelivery.client_id)
        }
    }

    // The refresh spinner is stopped here too, so an empty result after a pull-to-refresh clears
    // it.
    override fun onEmptyProducts() {
        swipe_container_products.isRefreshing = false
        loading.invisible()
        empty_state_container_products.visible()
    }

    // Any list already on screen stays in place; the failure is only reported through toastbottom,
    // which is passed driver_products_layout_parent.
    override fun onError() {
        swipe_container_products.isRefreshing = false
        loading.invisible()
        toastbottom(this, stringResource(this, R.string.error_has_occurred), driver_products_layout_parent)
    }

    override fun listProducts(products: List<DriverProduct>) {

        // The empty state is hidden first so that a non-empty refresh after an empty one replaces
        // it. A new adapter and layout manager are attached on every call.
        empty_state_container_products.visibility = View.GONE
        adapter = DriverProductAdapter(this, products)
        layoutManager = LinearLayoutManager(this)
        recycler_view_products.layoutManager = layoutManager
        recycler_view_products.adapter = adapter
        swipe_container_products.isRefreshing = false
        loading.invisible()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }
}
