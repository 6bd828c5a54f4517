/*
 * Screen for starting assembly of the order held in ApplicationSingleton. On create it publishes
 * its presenter, asks it for the order's products, and lists them under a header taken from the
 * first product. The start button blocks input with an overlay and asks the presenter to start the
 * order. The presenter answers through callOrderSuccess, which routes to the next screen, or
 * through startOrderFailed or onError, which lift the overlay. While resumed, a constant refresh
 * asks the order presenter to reconnect.
 */
package br.com.galtedor.ui.assembler.assemblerBuildOrder

import android.app.AlertDialog
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.assembler.assemblerBuildOrder.adapters.ProductListAdapter
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController

import kotlinx.android.synthetic.main.activity_assembler_build_order.*

class AssemblerBuildOrderActivity : BaseActivity() {

    private var mOrder: Order? = null
    private var productListAdapter: ProductListAdapter? = null
    private var listProducts: List<Product>? = null
    // Set to true in onCreate and read by callOrderSuccess before routing by pallet type.
    private var isInitialList: Boolean? = null


    private var presenter: AssemblerBuildOrderContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assembler_build_order)
        configureToolbar(false)
        val buildOrderPresenter = AssemblerBuildOrderPresenter(this, this, application)
        presenter = buildOrderPresenter
        ApplicationSingleton.presenterBuildOrder = buildOrderPresenter
        mOrder = ApplicationSingleton.order
        if(mOrder!=null){
            // The flag is reset only for an order explicitly marked refused; a null or false value
            // leaves it as it was.
            if(mOrder!!.refused!=null){
                if(mOrder!!.refused==true){
                    ApplicationSingleton.isAlreadyShowDialogRefuse = false
                }
            }
        }

        isInitialList = true
        assemble_order_start.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        assemble_order_start.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                frame_transparent_no_click.visible()
                // The empty listener makes the overlay consume taps, so the screen behind it can't
                // be used until onError or startOrderFailed hides it.
                frame_transparent_no_click.setOnClickListener {}
                loading.visible()
                if (mOrder == null) {
                    toast(getString(R.string.assembler_common_build_order_error_recover_order))
                } else {
                    presenter!!.callStartOrder(mOrder!!.id,mOrder!!.refused)

                }
            }

        })
        if (mOrder == null) {
            showDialogErrorOrder()
        } else {
            loading.visible()
            presenter!!.getOrderProducts(mOrder!!.id)
        }
    }


private fun stopRefreshRefused(){
    RefreshController.getInstance().stopConstantRefresh()
}

    override fun onResume() {
        super.onResume()
        // Started on each resume and stopped in onPause, which ties the refresh to the time this
        // screen is in the foreground; 120000 and this activity are passed on to
        // RefreshController.
        RefreshController.getInstance().startConstantRefresh({
            ApplicationSingleton.presenterOrder?.getOrdersReconnect()
        }, 120000, this)

        ApplicationSingleton.assemblerContext = this
        ApplicationSingleton.currentAssemblerActivity = this
    }

    override fun onPause() {
        super.onPause()
        stopRefreshRefused()
    }

    private fun showDialogErrorOrder() {
        val alert = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_error_access_order, null)
        val button = view.findViewById<Button>(R.id.error_access_order_btn)
        alert.setView(view)
        alert.setCancelable(false)
        button.setOnClickListener {
            alert.dismiss()

        }
        alert.show()
    }

    fun listProducts(list: List<Product>) {
        loading.gone()
        listProducts = list
        // Header data is read from the first product; an empty list leaves it blank.
        val product = list.firstOrNull()
        loadHeader(product?.order_token, product?.order_code, product?.load_vehicle, product?.load_dock)
        firstScreen()
    }

    fun callOrderSuccess() {
        // The order of checks matters. A refused order under blind conference goes to quarantine
        // even when barcode scanning is on, and barcode scanning takes priority over routing by
        // pallet type.
        if (mOrder!!.refused == true && ApplicationSingleton.isBlindConference == true) {
            mStartActivity(this, "assembler_quarantine")
        } else if (ApplicationSingleton.isEnableBarcode) {
            mStartActivity(this, "assembler_product_barcode_scan")
        }else {
            if (isInitialList!!) {
                // pallet_type is upper-cased before the contains check against the box resource
                // string. A null order or pallet type yields false and routes to the plain
                // products screen.
                val palletYype: Boolean = mOrder?.pallet_type?.toUpperCase()?.contains(getString(R.string.common_pallet_type_box)) == true

                if(palletYype){
                    mStartActivity(this, "assembler.products.boxes.activity")
                }else{
                    mStartActivity(this, "assembler_products")
                }
            }
        }
    }

    fun firstScreen() {
        // The adapter is built only once, from the first list. Later calls to listProducts update
        // the field but leave the adapter showing the earlier list.
        if (productListAdapter == null) {
            view_list_orders_assembler.visible()
            productListAdapter = ProductListAdapter(this.listProducts!!, false)
            rv_list_products_assembler.layoutManager = LinearLayoutManager(this)
            rv_list_products_assembler.adapter = productListAdapter
        }
    }

    fun loadHeader(token: String?, orderCode: String?, vehicle: String?, dock: String?) {
        token_text.text = token
        order_text.text = orderCode
        // A null or empty vehicle shows the no-number placeholder instead of a blank field.
        vehicle_text.text = if (vehicle.isNullOrEmpty()) stringResource(R.string.no_number_prefix) else vehicle
        dock_text.text = dock
    }

    fun onError() {
        loading.gone()
        // Hiding the overlay makes the start button usable again after a failed request.
        frame_transparent_no_click.gone()
        toastbottom(stringResource(R.string.error_has_occurred), assembler_build_order_container)
    }

    fun startOrderFailed() {
        loading.gone()
        frame_transparent_no_click.gone()
        toastbottom(stringResource(R.string.cant_start), assembler_build_order_container)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_assembler, menu)

        return true
    }

}
