/*
 * Android screen where an assembler reviews a quarantined order's products, accepts or rejects
 * each one, and finalizes the order. onCreate takes the current order from ApplicationSingleton
 * and asks the presenter for its products. The presenter answers through returnOrderProducts,
 * which builds productList, sorts it, fills the header and creates the adapter once. Adapter
 * checkbox events reach onItemCheckedAccept, which edits Product.check, and showButtonFinish
 * reveals the finalize button only when every product is accepted. Finalizing goes through
 * returnOrderCheck to a confirmation or supervisor dialog; presenter results return through the
 * View callbacks, and a refresh timer runs between onResume and onPause.
 */
package br.com.galtedor.ui.assembler.assemblerQuarantine

import android.app.AlertDialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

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
import br.com.galtedor.models.ProductError
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.asProduct
import br.com.galtedor.ui.assembler.assemblerQuarantine.adapters.AssemblerQuarantineAdapter
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerOrder.adapters.DialogDetailOrderAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController
import kotlinx.android.synthetic.main.activity_assembler_quarantine.*

import java.math.BigDecimal
import java.util.Collections

class AssemblerQuarantineActivity : BaseActivity(), AssemblerQuarantineContract.View {

    /**
     * Assigned only inside returnOrderProducts, so any method that reads it before the first
     * product callback throws UninitializedPropertyAccessException. The same list object is handed
     * to the adapter's constructor, and checks are edited in place on it.
     */
    private lateinit var productList: MutableList<Product>
    private val productErrors = ArrayList<ProductError>()
    private lateinit var presenter: AssemblerQuarantineContract.Presenter
    /**
     * Null until the first product callback; returnOrderProducts and loadList build the list and
     * adapter only while it is null, so a repeated callback keeps the existing list and adapter.
     */
    private var adapter: AssemblerQuarantineAdapter? = null
    /**
     * Holds the tapped row between onItemCheckedAccept opening the correction dialog and
     * removeProductError applying the acceptance.
     */
    private var mPosition: Int = 0
    private var mOrder: Order? = null
    private var isValidateCorrection = false

    /**
     * Defaults to true and is then replaced by the "is_show_supervisor_menu" extra;
     * onCreateOptionsMenu uses it to choose the menu.
     */
    private var showSupervisorMenu = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assembler_quarantine)

        configureToolbar(withBackArrow = false)
        presenter = AssemblerQuarantinePresenter(this, this, application)
        ApplicationSingleton.presenterQuarantine = presenter

        mOrder = ApplicationSingleton.order

        // Without a stored order, only a toast appears; no products are requested and the loading
        // indicator is not shown.
        if (mOrder == null) {
            toast(
                this,
                getString(R.string.assembler_common_build_order_error_recover_order)
            )
        } else {
            visible(this.loading)
            presenter.getOrderProducts(mOrder!!.id)
            resizeButton()
        }

        showSupervisorMenu = intent.getBooleanExtra("is_show_supervisor_menu", true)

        val ll_assembler_quarantine = findViewById<LinearLayout>(R.id.ll_assembler_quarantine)
        ll_assembler_quarantine.setBackgroundColor(resources.getColor(R.color.primary_light))

        // isValidateCorrection becomes true when reconfirmed is null or false; only reconfirmed ==
        // true leaves it false.
        if (mOrder != null) {
            if (mOrder!!.reconfirmed != null) {
                val isReconfirmed = mOrder!!.reconfirmed!!
                if (!isReconfirmed) isValidateCorrection = true
            } else {
                isValidateCorrection = true
            }
        }

        findViewById<Button>(R.id.finalize_button_quarantine)
            .setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // The click passes mOrder to returnOrderCheck, which decides between finalizing and the
        // supervisor notice; mOrder!! throws if no order was stored.
        this.finalize_button_quarantine.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                returnOrderCheck(mOrder!!)
            }

        })

    }

    override fun onResume() {
        super.onResume()
        ApplicationSingleton.assemblerContext = this
        // Starts the periodic reconnect while the screen is in the foreground; onPause stops it.
        startRefreshRefused()
        ApplicationSingleton.currentAssemblerActivity = this
    }

    override fun onPause() {
        super.onPause()
        stopRefreshRefused()
    }

    /**
     * Every 120000 ms (two minutes) calls getOrdersReconnect on the order presenter held in
     * ApplicationSingleton; the safe call does nothing while that presenter is unset.
     */
    private fun startRefreshRefused() {
        RefreshController.getInstance().startConstantRefresh({
            ApplicationSingleton.presenterOrder?.getOrdersReconnect()
        }, 120000, this)
    }

    private fun stopRefreshRefused() {
        RefreshController.getInstance().stopConstantRefresh()
    }

    /**
     * While no product is rejected, the new state is stored directly. When some product is
     * rejected and the tapped product is itself rejected with non-empty errors, isChecked is
     * ignored and the correction dialog opens instead. Example: A has check=false and errors=[e],
     * B has check=true; tapping A opens the dialog, while unchecking B stores false at once.
     */
    override fun onItemCheckedAccept(position: Int, isChecked: Boolean) {
        if (!containsErrors()) {
            productList[position].check = isChecked
            adapter!!.setReject(productList, position)
            showButtonFinish()
        } else {
            if (productList[position].check != null && !productList[position].check!!
                && productList[position].errors != null && productList[position].errors!!.isNotEmpty()
            ) {
                mPosition = position
                showDialogApprove()
            } else {
                productList[position].check = isChecked
                adapter!!.setReject(productList, position)
                showButtonFinish()
            }
        }
    }

    /**
     * True when any product has check == false; a null check does not count as rejected.
     */
    private fun containsErrors(): Boolean {
        for (product in productList) {
            if (product.check != null && !product.check!!) return true
        }
        return false
    }

    /**
     * The dialog cannot be dismissed from outside. Confirm marks the product at mPosition as
     * accepted; cancel leaves it rejected.
     */
    private fun showDialogApprove() {
        val dialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val modalDialogApprove = inflater.inflate(R.layout.dialog_confirmation_assembler_quarantine, null)
        val dialogTitle = modalDialogApprove.findViewById<TextView>(R.id.title)
        val dialogSubTitle = modalDialogApprove.findViewById<TextView>(R.id.subtitle)
        val confirmButton = modalDialogApprove.findViewById<TextView>(R.id.button_confirm)
        val cancelButton = modalDialogApprove.findViewById<TextView>(R.id.button_cancel)

        dialog.setView(modalDialogApprove)
        dialog.setCancelable(false)

        dialogTitle.text = stringResource(
            this@AssemblerQuarantineActivity, R.string.product_corrected
        )

        gone(dialogSubTitle)

        confirmButton.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        confirmButton.setOnClickListener {
            removeProductError()
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Accepts the row saved in mPosition, refreshes that adapter row, and re-evaluates the
     * finalize button.
     */
    private fun removeProductError() {
        productList[mPosition].check = true
        adapter!!.setReject(productList, mPosition)
        showButtonFinish()
    }

    /**
     * The button shows only for a non-empty list where every check is exactly true. Example:
     * [true, true] shows it, while [true, null], [true, false] and an empty list hide it.
     */
    private fun showButtonFinish() {
        val isCorrect = if (productList.isEmpty()) false else
            productList.all { product ->
                product.check != null && product.check!!
            }

        if (isCorrect) {
            findViewById<Button>(R.id.finalize_button_quarantine)
                .setBackgroundColor(resources.getColor(R.color.colorPrimary))
            visible(findViewById<Button>(R.id.finalize_button_quarantine))
        } else {
            gone(findViewById<Button>(R.id.finalize_button_quarantine))
        }
    }

    /**
     * Expects a non-empty products list, because last() and first() below throw
     * NoSuchElementException on an empty list.
     */
    override fun returnOrderProducts(
        products: List<Product>, gtProclist:
        List<ProductNotListed>?
    ) {
        gone(this.loading)

        if (adapter == null) {
            val fullList = mutableListOf<Product>()

            fullList.addAll(products)
            if (gtProclist != null) {
                val lastLayer = products.last().layer
                // Items not on the order are turned into Product rows on the last listed product's
                // layer and appended after the listed products.
                fullList.addAll(gtProclist.asProduct(lastLayer))
            }

            productList = fullList
        }

        // Sorting and the quarantine layout apply only when quarantine is exactly true; null or
        // false keeps the order the products came in.
        if (mOrder!!.quarantine != null && mOrder!!.quarantine!!) {
            visible(findViewById<LinearLayout>(R.id.ll_assembler_quarantine))
            orderListBySize() // ordenar por quantidade, da maior para a menor
        }

        // The header values are all read from the first product, not from mOrder.
        loadHeader(
            products.first().order_token,
            products.first().order_code,
            products.first().load_vehicle,
            products.first().load_dock
        )

        // The adapter must exist before showButtonFinish, since later check edits call adapter!!.
        loadList()

        showButtonFinish()
    }

    private fun loadList() {
        if (adapter == null) {
            findViewById<RecyclerView>(R.id.rv_assembler_quarantine).layoutManager =
                LinearLayoutManager(this)
            // The second argument is true only for returned == true; null counts as false.
            adapter = AssemblerQuarantineAdapter(
                productList,
                mOrder!!.returned == true,
                this
            )
            findViewById<RecyclerView>(R.id.rv_assembler_quarantine).adapter = adapter
        }
    }

    fun loadHeader(token: String?, order: String?, vehicle: String?, dock: String?) {
        findViewById<TextView>(R.id.token_text).text = token
        findViewById<TextView>(R.id.order_text).text = order

        var car = ""
        // A null or empty vehicle shows the no_number_prefix string instead.
        if (vehicle == null || vehicle.isEmpty()) {
            car = stringResource(
                this@AssemblerQuarantineActivity,
                R.string.no_number_prefix
            )
        } else {
            car = vehicle
        }

        findViewById<TextView>(R.id.vehicle_text).text = car

        findViewById<TextView>(R.id.dock_text).text = dock

        // The reject label is hidden unless the order is returned; with no order nothing is
        // hidden.
        if (mOrder != null && mOrder!!.returned != true) {
            gone(findViewById<TextView>(R.id.tv_reject_quaratine))
        }
    }

    /**
     * Sorts largest quantity first. Each quantity must be non-null and parseable by BigDecimal.
     * toInt drops fractions, so 2.9 and 2.1 compare equal. Collections.sort is stable, so equal
     * quantities keep their order. Example: 3, 10, 5 becomes 10, 5, 3.
     */
    fun orderListBySize() {
        Collections.sort(
            productList
        ) { p1, p2 -> BigDecimal(p2.quantity!!).toInt() - BigDecimal(p1.quantity!!).toInt() }
    }

    /**
     * Computes the physical diagonal from pixels and dpi. Example: 1080x2160 px at 400 dpi gives
     * 2.7 x 5.4 inches, about 6.04 inches, which is below 6.5, so the button is unchanged. At 6.5
     * inches or more the button becomes 100dp tall with 25sp text, and requestLayout applies the
     * new height.
     */
    fun resizeButton() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val yInches = displayMetrics.heightPixels / displayMetrics.ydpi
        val xInches = displayMetrics.widthPixels / displayMetrics.xdpi
        val diagonalInches =
            Math.sqrt((xInches * xInches).toDouble() + (yInches.toDouble() * yInches.toDouble()))

        if (diagonalInches >= 6.5) {
            findViewById<Button>(R.id.finalize_button_quarantine).layoutParams.height =
                (pxFromDp(100f)).toInt()
            findViewById<Button>(R.id.finalize_button_quarantine).textSize = 25f
            findViewById<Button>(R.id.finalize_button_quarantine).requestLayout()
        }
    }

    /**
     * Multiplies by the screen density; at density 2.0, 100dp gives 200px.
     */
    fun pxFromDp(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    /**
     * A returned order goes to the finalize dialog only when reconfirmed is also true; otherwise
     * it gets the supervisor notice, which does not finalize. An order whose returned flag is null
     * or false always goes to the finalize dialog.
     */
    fun returnOrderCheck(order: Order) {
        mOrder = order

        if (mOrder?.returned != null && mOrder!!.returned!!) {
            if (mOrder!!.reconfirmed != null && mOrder!!.reconfirmed!!) {
                showDialogFinalize()
            } else {
                showDialogSupervisor()
            }
        } else {
            showDialogFinalize()
        }
    }

    /**
     * Stores mOrder in ApplicationSingleton.order before the dialog opens. Forget password needs a
     * username, otherwise it sets a field error. Confirm needs both fields filled, sends the
     * credentials to presenter.supervisorLogin and closes at once; the outcome arrives later
     * through onSuccessSupervisor or the error callbacks.
     */
    fun dialogSupervisorLogin() {
        val dialog = AlertDialog.Builder(this).create()
        val modalDialog = LayoutInflater.from(this)
            .inflate(R.layout.dialog_supervisor_login_quarantine, null)
        val et_username = modalDialog.findViewById<EditText>(R.id.et_username)
        val et_password = modalDialog.findViewById<EditText>(R.id.et_password)
        val forget_password = modalDialog.findViewById<TextView>(R.id.forget_password)
        val confirm_button = modalDialog.findViewById<Button>(R.id.confirm_button)
        val cancel_button = modalDialog.findViewById<Button>(R.id.cancel_button)
        ApplicationSingleton.order = mOrder!!

        dialog.setView(modalDialog)
        dialog.setCancelable(false)

        forget_password.setOnClickListener {
            if (et_username.text.length == 0) {
                et_username.error = getString(R.string.error_specify_username)
            } else {
                dialogForgetPassword()
            }
        }

        confirm_button.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        confirm_button.setOnClickListener(View.OnClickListener {
            if (et_username.text.isNotEmpty() && et_password.text.isNotEmpty()) {
                presenter.supervisorLogin(et_username.text.toString(), et_password.text.toString())
                dialog.dismiss()
            } else {
                Toast.makeText(
                    this,
                    stringResource(
                        this,
                        R.string.alert_field_emptys_supervisor_login
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

        cancel_button.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.show()
    }

    /**
     * Informational only: the button just dismisses the dialog, and nothing from the login dialog
     * is passed in.
     */
    fun dialogForgetPassword() {
        val dialog = AlertDialog.Builder(this).create()
        val modalDialog = LayoutInflater.from(this)
            .inflate(R.layout.dialog_forget_password_quarantine, null)
        val confirm_button = modalDialog.findViewById<Button>(R.id.confirm_button)

        dialog.setView(modalDialog)
        dialog.setCancelable(false)

        confirm_button.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Confirm runs finalizeOrder before dismissing; cancel leaves the order and the list
     * untouched.
     */
    fun showDialogFinalize() {
        val dialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val modalDialogApprove =
            inflater.inflate(R.layout.dialog_confirmation_assembler_quarantine, null)
        val dialogTitle =
            modalDialogApprove.findViewById<TextView>(R.id.title)
        val dialogSubTitle =
            modalDialogApprove.findViewById<TextView>(R.id.subtitle)
        val confirmButton =
            modalDialogApprove.findViewById<Button>(R.id.button_confirm)
        val cancelButton =
            modalDialogApprove.findViewById<Button>(R.id.button_cancel)

        dialog.setView(modalDialogApprove)
        dialog.setCancelable(false)

        dialogTitle.text =
            stringResource(this@AssemblerQuarantineActivity, R.string.stacker_confirm_dialog_text)

        gone(dialogSubTitle)

        confirmButton.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        confirmButton.setOnClickListener {
            finalizeOrder()

            dialog.dismiss()
        }

        cancelButton.setOnClickListener { v -> dialog.dismiss() }

        dialog.show()
    }

    /**
     * The cancel button is hidden, and OK only closes the dialog, so the order stays unfinalized
     * on this path.
     */
    fun showDialogSupervisor() {
        val dialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val modalDialogApprove =
            inflater.inflate(R.layout.dialog_verify_order_with_checker, null)
        val confirmButton =
            modalDialogApprove.findViewById<Button>(R.id.btn_verify_ok)
        val cancelButton =
            modalDialogApprove.findViewById<Button>(R.id.btn_verify_cancel)

        dialog.setView(modalDialogApprove)
        dialog.setCancelable(false)
        gone(cancelButton)

        confirmButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Clears each product's errors before sending mOrder to the presenter. The loading indicator
     * stays until finalizeOrderSuccess or finalizeOrderFailed hides it.
     */
    fun finalizeOrder() {
        visible(this.loading)

        for (product in productList) {
            product.clearProductErrors()
        }

        presenter.finalizeOrder(mOrder!!)
    }

    /**
     * Hides the loading indicator and keeps the user on this screen with a bottom message over
     * assembler_quarantine_container.
     */
    override fun finalizeOrderFailed() {
        gone(this.loading)
        toastbottom(
            this,
            stringResource(this@AssemblerQuarantineActivity, R.string.error_finish_order),
            assembler_quarantine_container
        )
    }

    override fun onSuccessSupervisor() {
        mStartActivity(this, "supervisor_home")
    }

    override fun showError(message: String) {
        gone(this.loading)
        toast(this, message)
    }

    /**
     * Logs the supervisor out before opening the assembler home screen.
     */
    override fun finalizeOrderSuccess() {
        gone(this.loading)
        this.supervisorLogout()
        mStartActivity(this, "assembler_home")
    }

    /**
     * Shows a generic bottom message over assembler_quarantine_container.
     */
    override fun onError() {
        toastbottom(
            this,
            stringResource(this@AssemblerQuarantineActivity, R.string.error_has_occurred),
            assembler_quarantine_container
        )
    }

    /**
     * Both handled items still fall through to super, and its result is what gets returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemDetailsOrder -> {
                getSortedOrderProducts()
            }
            R.id.menu_supervisor_login -> {
                dialogSupervisorLogin()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The presenter replies through showDialogSortedProducts with the order and its products
     * sorted.
     */
    private fun getSortedOrderProducts() {
        presenter.getSortedOrderProducts(mOrder!!)
    }

    /**
     * Builds a full-screen order summary. An empty or null token shows no_record_uppercase, and
     * the units row appears only when unity_quantity is greater than zero.
     */
    override fun showDialogSortedProducts(order: Order, products: List<Product>) {
        val dialog = AlertDialog.Builder(this).create()
        val modalDialog = LayoutInflater.from(this)
            .inflate(R.layout.dialog_detail_order_assembler, null)
        val tv_vehicle = modalDialog.findViewById<TextView>(R.id.tv_vehicle)
        val tv_dock = modalDialog.findViewById<TextView>(R.id.tv_dock)
        val tv_finish_time = modalDialog.findViewById<TextView>(R.id.tv_finish_time)
        val tv_token = modalDialog.findViewById<TextView>(R.id.tv_token)
        val tv_order = modalDialog.findViewById<TextView>(R.id.tv_order)
        val tv_pallet_type = modalDialog.findViewById<TextView>(R.id.tv_pallet_type)
        val tv_step = modalDialog.findViewById<TextView>(R.id.tv_step)
        val tv_total_boxes = modalDialog.findViewById<TextView>(R.id.tv_total_boxes)
        val close_button = modalDialog.findViewById<Button>(R.id.close_button)
        val rv_detail_order = modalDialog.findViewById<RecyclerView>(R.id.rv_detail_order)

        val ll_unity_detail = modalDialog.findViewById<LinearLayout>(R.id.ll_unity_detail)
        val tv_units_detail = modalDialog.findViewById<TextView>(R.id.tv_units_detail)

        val layout = modalDialog.findViewById<LinearLayout>(R.id.ll_layout_header)

        dialog.setView(modalDialog)
        dialog.setCancelable(false)

        layout.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        if (order.vehicle == null || order.vehicle!!.isEmpty()) {
            tv_vehicle.text = resources.getString(R.string.no_number_prefix)
        } else {
            tv_vehicle.text = order.vehicle
        }

        if (order.token == null || order.token!!.isEmpty()) {
            tv_token.text = resources.getString(R.string.no_record_uppercase)
        } else {
            tv_token.text = order.token
        }

        tv_dock.text = order.dock
        // The finish time is always left blank in this dialog.
        tv_finish_time.text = ""
        tv_order.text = order.code
        tv_pallet_type.text = order.pallet_type
        tv_step.text = order.order_step
        tv_total_boxes.text = order.boxes_quantity.toString()

        if (order.unity_quantity != null && order.unity_quantity!! > 0) {
            visible(ll_unity_detail)
            tv_units_detail.text = order.unity_quantity.toString()
        } else {
            gone(ll_unity_detail)
        }

        rv_detail_order.layoutManager = LinearLayoutManager(this)
        rv_detail_order.adapter = DialogDetailOrderAdapter(products)

        close_button.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        // The window attributes are copied before show and applied after show, so the dialog fills
        // the screen.
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.show()

        dialog.window!!.attributes = params
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A refused order under blind conference gets the blind-conference menu whatever
        // showSupervisorMenu says. Otherwise the flag chooses between the supervisor menu and the
        // logoff menu.
        if (mOrder?.refused == true && ApplicationSingleton.isBlindConference) {
            menuInflater.inflate(R.menu.menu_assembler_blind_conference, menu)
            return true
        }

        if (showSupervisorMenu) {
            menuInflater.inflate(R.menu.menu_assembler_quarantine, menu)
        } else {
            menuInflater.inflate(R.menu.menu_logoff, menu)
        }

        return true
    }
}
