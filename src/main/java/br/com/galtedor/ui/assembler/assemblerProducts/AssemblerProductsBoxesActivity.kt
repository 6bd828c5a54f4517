/*
 * Shows an order's products as a checklist that the assembler confirms one by one, and lets them
 * finalize the order, save partial progress, use a calculator or open a supervisor login. onCreate
 * builds the presenter, publishes it and reads the current order through ApplicationSingleton,
 * then asks for the products. The presenter answers through the contract callbacks, each of which
 * hides the loading overlay. The adapter's callbacks mark products as checked and move the scroll
 * to the next row or the next row with errors. The finish button is shown only once every product
 * is checked, and a periodic reconnect runs while the screen is resumed.
 */
package br.com.galtedor.ui.assembler.assemblerProducts

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.ext.ErrorType
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.ErrorProducts
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.ui.assembler.assemblerProducts.adapters.AssemblerBoxesAdapter
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.LinearLayoutManagerSmoothScroller
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController

import com.maltaisn.calcdialog.CalcDialog

import kotlinx.android.synthetic.main.activity_assembler_boxes.*

import java.math.BigDecimal

/**
 * As a CalcDialogCallback it receives calculator results in onValueEntered, which keeps the last
 * value for the next time the calculator opens.
 */
class AssemblerProductsBoxesActivity : BaseActivity(), AssemblerProductsContract.View, CalcDialog.CalcDialogCallback {


    //<editor-fold desc="Local variables">
    private var presenter: AssemblerProductsContract.Presenter? = null

    /**
     * Copied from ApplicationSingleton.order in onCreate; products are requested only when it is
     * non-null.
     */
    private var mOrder: Order? = null
    /**
     * Assigned only on the first listProducts call, together with the adapter, and read by the
     * save, scroll and error helpers.
     */
    private var productList: List<Product>? = null
    private var mAdapter: AssemblerBoxesAdapter? = null
    /**
     * Indexes of products that have errors, without the first one; confirmationApproved consumes
     * them from the front, one per approved item.
     */
    private var listErrorsIndexesToScroll: MutableList<Int> = ArrayList()
    /**
     * Starts at zero and is replaced by each non-null calculator result, so reopening the
     * calculator resumes from the last value.
     */
    private var calcDialogValue: BigDecimal = BigDecimal(0)
    //</editor-fold>

    //<editor-fold desc="overrides">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assembler_boxes)
        configureToolbar(false, "Montador")
        val presenterProductsL = AssemblerProductsPresenter(this, this, application)

        presenter = presenterProductsL
        // Stored globally so code outside this activity can reach the same presenter instance.
        ApplicationSingleton.presenterProducts = presenter
        mOrder = ApplicationSingleton.order

        if (mOrder != null) {
            val loading = loading
            visible(loading)
            // The products arrive later through listProducts, which hides the loading overlay
            // again.
            presenter!!.getProducts(mOrder!!.id)
        }


        val btn_finish = findViewById<Button>(R.id.btn_list_products_finish_box)
        btn_finish.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // finalize shows the loading overlay and then the confirmation dialog, which hides
                // it until the user confirms.
                finalize()
            }
        })

        val btn_new_box = findViewById<Button>(R.id.btn_new_box)
        btn_new_box.setOnClickListener {
            // Starting a new box navigates back to the assembler home screen.
            mStartActivity(this, "assembler_home")
        }

        val btn_calculator = findViewById<Button>(R.id.bt_calculator)
        btn_calculator.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openCalculator(calcDialogValue)
            }
        })
        // A click listener makes the overlay consume taps, so views underneath do not react while
        // loading is shown.
        findViewById<FrameLayout>(R.id.loading).setOnClickListener {}
        findViewById<Chronometer>(R.id.chronometer).start();
    }

    private fun startRefreshRefused() {
        // Every 120000 ms (two minutes) this asks the order presenter to reconnect; the safe call
        // makes it do nothing while no order presenter is registered.
        RefreshController.getInstance().startConstantRefresh({
            ApplicationSingleton.presenterOrder?.getOrdersReconnect()
        }, 120000L, this)
    }

    private fun stopRefreshRefused() {
        RefreshController.getInstance().stopConstantRefresh()
    }

    override fun onResume() {
        super.onResume()

        // Inside run the receiver is the singleton, so the activity must be named with this@ to
        // register it as the current assembler context and activity.
        ApplicationSingleton.run {
            assemblerContext = this@AssemblerProductsBoxesActivity
            startRefreshRefused()
            currentAssemblerActivity = this@AssemblerProductsBoxesActivity
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping here means the constant refresh runs only between onResume and onPause.
        stopRefreshRefused()
    }

    /**
     * Collects the positions of products whose errors are non-empty, then drops the first one. For
     * example, errors at 1, 4 and 6 give [4, 6]. removeAt(0) needs at least one such product,
     * which listProducts ensures by calling this only when getListErros is not empty.
     */
    private fun getErrorsIndexesListToScroll(): ArrayList<Int> {
        val indexList: ArrayList<Int> = ArrayList()
        for ((i, _) in productList!!.withIndex()) {
            val errorList: List<ErrorProducts>? = productList!!.get(i).errors
            if (!errorList.isNullOrEmpty()) {
                indexList.add(i)
            }
        }

        indexList.removeAt(0)
        return indexList
    }

    /**
     * Keeps the products with a non-empty errors list, in their original order; these are handed
     * to the adapter.
     */
    private fun getListErros(): List<Product> {
        val errorList = ArrayList<Product>()
        for (product in productList!!) {
            val errors = product.errors
            if (!errors.isNullOrEmpty()) {
                errorList.add(product)
            }
        }
        return errorList
    }

    //</editor-fold>

    //<editor-fold desc="Contract methods">
    override fun listProducts(
        products: List<Product>,
        listProductsNotListed: List<ProductNotListed>?
    ) {
        gone(loading)
        // fillHeader reads products[0], so this callback expects a non-empty list.
        fillHeader(products)


        // A null returned flag counts as not returned.
        val isReturn = mOrder!!.returned ?: false

        // Only the first delivery builds the list and the adapter. Later calls refresh the header
        // only, and productList keeps its first value.
        if (mAdapter == null) {

            productList = products

            val listErros = getListErros()
            listErrorsIndexesToScroll = if (listErros.isEmpty()) ArrayList() else getErrorsIndexesListToScroll()

            mAdapter = AssemblerBoxesAdapter(
                    products,
                    isReturn,
                    this@AssemblerProductsBoxesActivity,
                    listErros
            )

            rv_boxes.layoutManager = LinearLayoutManagerSmoothScroller(this)
            rv_boxes.adapter = mAdapter
            // The adapter positions the list on a refused item when one exists.
            mAdapter!!.scrollToRefusedItemIfExists()
        }


    }

    override fun supervisorLoginUnauthorized() {
        gone(loading)
        toast(this, getString(R.string.you_not_have_permission_to_access))
    }

    private fun finalize() {
        visible(loading)
        showDialogFinalize()
    }

    /**
     * Builds the saved progress from productList. A product checked true adds its id. A product
     * checked false that has errors adds one RefuseProductModel per error, so two errors give two
     * entries. Products with a null check are left out. The result arrives in saveProgressSuccess
     * or saveProgressFailed.
     */
    override fun saveListProgress() {
        visible(loading)
        loading.findViewById<TextView>(R.id.loading_text).text = "Salvando progresso..."
        val checkedProducts = arrayListOf<Int>()
        val errorProducts = arrayListOf<RefuseProductModel>()
        productList!!.forEach { product ->
            if (product.check != null) {
                if (product.check!!) {
                    checkedProducts.add(product.id!!.toInt())
                } else if (product.errors != null) {
                    product.errors?.forEach {
                        errorProducts.add(
                                RefuseProductModel(
                                        sorted_order_product_id = product.sorted_order_product_id,
                                        order_product_id = product.order_product_id?.toInt(),
                                        error_type_id = ErrorType.getErrorTypeFromText(it.error!!),
                                        quantity = it.quantity!!
                                )
                        )
                    }
                }
            }
        }
        presenter!!.saveProgress(
                orderId = mOrder!!.id,
                checkingProgressModel = CheckingProgressModel(
                        checkedProducts.toList(),
                        null,
                        errorProducts,
                        null
                )
        )
    }

    override fun saveProgressSuccess() {
        gone(loading)
        // A successful save leaves the screen at once through exit.
        exit()
    }

    override fun saveProgressFailed() {
        gone(loading)
        // When saving fails, the user decides whether to leave anyway.
        showDialogExitConfirm()
    }

    private fun showDialogExitConfirm() {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        val view: View = layoutInflater.inflate(R.layout.dialog_confirmation_assembler_boxes_exit, null)

        val mTitle = view.findViewById<TextView>(R.id.title)
        val mSubtitle = view.findViewById<TextView>(R.id.subtitle)
        val btnConfirm = view.findViewById<Button>(R.id.confirm)
        val btnCancel = view.findViewById<Button>(R.id.cancel)


        dialog.setView(view)
        // The dialog cannot be cancelled, so only its two buttons close it. Confirm exits without
        // the saved progress.
        dialog.setCancelable(false)

        mTitle.text = "Não foi possível salvar o estado atual da lista."
        mSubtitle.text = "Deseja realmente sair?"

        btnConfirm.setOnClickListener {
            exit()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun exit() {
        // When a logoff is pending the session is ended instead of just closing this screen.
        if (ApplicationSingleton.isLogoff) {
            logout()

        } else {
            finish()
            // Finishing slides back in the reverse direction.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    fun showDialogFinalize() {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        val view: View = layoutInflater.inflate(R.layout.dialog_confirmation_assembler_boxes_finalize, null)

        val mSubtitle = view.findViewById<TextView>(R.id.subtitle)
        val btnConfirm = view.findViewById<Button>(R.id.confirm)
        val btnCancel = view.findViewById<Button>(R.id.cancel)

        gone(mSubtitle)
        // Hides the overlay that finalize just showed, so the dialog is usable.
        gone(loading)

        dialog.setView(view)
        dialog.setCancelable(false)

        btnConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnConfirm.setOnClickListener {
            visible(loading)
            // Sends the order id and its refused flag; the outcome arrives in finalizeOrderSuccess
            // or finalizeOrderFailed, both of which hide the loading overlay.
            presenter!!.finalizeOrder(mOrder!!.id, mOrder!!.refused)
            dialog.dismiss()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun finalizeOrderFailed() {
        gone(loading)
        toast(this, stringResource(this, R.string.error_finish_order))

    }

    override fun finalizeOrderSuccess() {
        // Clears the global order state before leaving, so the next screen no longer sees this
        // order.
        ApplicationSingleton.roleIdRefuse = null
        ApplicationSingleton.order = null
        ApplicationSingleton.refusalAwait = true

        gone(loading)
        toast(this, stringResource(this, R.string.assembly_completed))

        // After finishing, the ranking is shown when enabled; otherwise the app goes to the
        // assembler home.
        if (ApplicationSingleton.isRanking) {
            openRanking(this, "assembler_home")
        } else {
            mStartActivity(this, "assembler_home")
        }
    }

    override fun onError() {
        gone(loading)
        toastbottom(
                this, stringResource(
                this@AssemblerProductsBoxesActivity,
                R.string.error_has_occurred
        ),
                container_assembler_products_box
        )
    }

    //</editor-fold>

    //<editor-fold desc="interface: Boxes item click methods">
    override fun clickPositiveButton() {
        // Uses the position last recorded by moreProducts, so moreProducts must run before this
        // callback for the intended row.
        mAdapter!!.list!![mMoreProductPosition].check = true
        mAdapter!!.notifyDataSetChanged()
        showButtonFinish()
    }

    private var mMoreProductPosition = 0
    override fun moreProducts(position: Int) {
        mMoreProductPosition = position
    }
    //</editor-fold>

    //<editor-fold desc="interface: Confirmation dialog confirmation builder listener">

    private var mCurrentPosition = 0
    override fun onItemChecked(product: Product, position: Int) {
        // Records the row that confirmationApproved will mark as checked.
        mCurrentPosition = position

        showButtonFinish()
    }

    override fun productCheckOk(index: Int) {
        rv_boxes.smoothScrollToPosition(index)
    }


    /**
     * Marks the row recorded by onItemChecked as checked, then scrolls. With no pending error
     * indexes it goes to the next row if there is one, so position 4 in a list of 5 does not
     * scroll. Otherwise it goes to the first pending error index and removes it. A refused
     * confirmation changes nothing.
     */
    override fun confirmationApproved(refused: Boolean) {
        if (!refused) {
            mAdapter!!.list!![mCurrentPosition].check = true
            mAdapter!!.notifyItemChanged(mCurrentPosition)
            if (listErrorsIndexesToScroll.isEmpty()) {
                if (mCurrentPosition + 1 < productList!!.size) {
                    productCheckOk(mCurrentPosition + 1)
                }
            } else {
                val nextError = listErrorsIndexesToScroll[0]
                productCheckOk(nextError)
                listErrorsIndexesToScroll.removeAt(0)

            }
            showButtonFinish()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Globals functions">
    fun showButtonFinish() {
        val btnFinish = findViewById<Button>(R.id.btn_list_products_finish_box)
        // The button appears only once listFinish holds, and hides again if any product becomes
        // unchecked.
        if (listFinish()) {
            btnFinish.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            visible(btnFinish)
        } else {
            gone(btnFinish)
        }
    }

    /**
     * True only when every product in the adapter's list has check == true; a null or false check
     * stops the loop. An empty list gives true.
     */
    fun listFinish(): Boolean {
        var flag = true
        for (product in mAdapter!!.list as List<Product>) {
            if (product.check == null || !product.check!!) {
                flag = false
                break
            }
        }
        return flag
    }

    fun fillHeader(products: List<Product>) {
        val product = products[0]
        // An empty or null token is shown as the no_number_prefix text.
        findViewById<TextView>(R.id.box_txt_order_token).text = (if (product.order_token.isNullOrEmpty()) stringResource(this, R.string.no_number_prefix) else product.order_token).toString()
        findViewById<TextView>(R.id.box_txt_order_code).text = product.order_code
        // An empty or null vehicle is replaced the same way.
        findViewById<TextView>(R.id.box_txt_order_vehicle).text = (if (product.load_vehicle.isNullOrEmpty()) stringResource(this, R.string.no_number_prefix) else product.load_vehicle).toString()
        findViewById<TextView>(R.id.box_txt_order_dock).text = product.load_dock
        // Quantity and weight come from the order, not from the product.
        findViewById<TextView>(R.id.tv_box_qtd).text = mOrder!!.boxes_quantity.toString()
        findViewById<TextView>(R.id.tv_weigth).text = mOrder!!.weight_load.toString()
    }
    //</editor-fold>

    //<editor-fold desc="Menu methods">
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_assembler_build_products, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_supervisor) {
            // The menu event still passes to super after opening the dialog.
            callDialogSupervisorLogin()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun callDialogSupervisorLogin() {
        if (mOrder != null) {
            dialogSupervisorLogin()
        } else {
            toast(this, getString(R.string.assembler_build_order_error_order_try_again))
        }
    }

    fun dialogSupervisorLogin() {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        val view: View =
                LayoutInflater.from(this).inflate(R.layout.dialog_supervisor_login_boxes, null)

        val inputUserName = view.findViewById<EditText>(R.id.et_user_name)
        val inputPassword = view.findViewById<EditText>(R.id.et_password)

        // Puts the order back into the singleton before the supervisor flow starts.
        ApplicationSingleton.order = mOrder!!

        dialog.setView(view)
        dialog.setCancelable(false)

        val btnForgetPass = view.findViewById<TextView>(R.id.tv_forgot_password)
        btnForgetPass.setOnClickListener {
            // The forgot-password notice opens only once a user name is typed; that dialog has
            // only an OK button.
            if (inputUserName.text.isEmpty()) {
                inputUserName.error = getString(R.string.error_specify_username)
            } else {
                dialogForgetPassword()
            }
        }

        val btnCheck = view.findViewById<Button>(R.id.btn_check)
        btnCheck.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnCheck.setOnClickListener {
            val emptyUserName = inputUserName.text.isEmpty()
            val emptyPassword = inputPassword.text.isEmpty()

            // Both fields are required. The dialog closes as soon as the request is sent;
            // onSuccessSupervisor, supervisorLoginUnauthorized or showError then hide the loading
            // overlay.
            if (!emptyUserName && !emptyPassword) {
                visible(loading)
                presenter!!.supervisorLogin(
                        inputUserName.text.toString(),
                        inputPassword.text.toString()
                )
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
        }

        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun dialogForgetPassword() {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()

        val view =
                LayoutInflater.from(this).inflate(R.layout.dialog_forget_password_boxes, null)

        val btnOk = view.findViewById<Button>(R.id.btn_check)

        dialog.setView(view)
        dialog.setCancelable(false)
        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun showError(message: String) {
        gone(loading)
        toast(this, message)
    }

    override fun onSuccessSupervisor() {
        gone(loading)
        // A successful supervisor login navigates to the supervisor home screen.
        mStartActivity(context = this, nameClass = "supervisor_home")
    }
    //</editor-fold>

    override fun listAlreadyFinalized(message: String?) {
        // Falls back to a default text when the message is null, then waits 2000 ms so the toast
        // can be read before going to assembler home.
        toast(this, message ?: stringResource(this, R.string.list_already_finalized))
        val handler = Handler()
        handler.postDelayed({
            mStartActivity(context = this, nameClass = "assembler_home")
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }, 2000)
    }

    override fun onValueEntered(id: Int, value: BigDecimal?) {
        // A null result is ignored, so the previous value is kept; the dialog id is not checked.
        if (value != null)
            calcDialogValue = value
    }

}
