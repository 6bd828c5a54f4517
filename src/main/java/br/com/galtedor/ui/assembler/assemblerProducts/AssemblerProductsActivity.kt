/*
 * Shows the products of the current assembly order as a list grouped by layer, lets the operator
 * check each item, and saves or finalizes the work through the presenter. onCreate builds the
 * presenter, publishes it and reads the order from ApplicationSingleton, then asks for the
 * products. The View callback listProducts builds the header, the adapter, the first scroll and
 * the layer headers. Check events from the list mark products, scroll to the next item or the next
 * queued error, and call showButtonFinish, which stores a progress snapshot in
 * ApplicationSingleton and shows the finish button once every product is checked. Logout saves
 * progress first; an exit that succeeds while the screen is in the background is deferred through
 * exitPending until onResume.
 */
package br.com.galtedor.ui.assembler.assemblerProducts

import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import br.com.galtedor.R
import br.com.galtedor.ext.ErrorType
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.models.asProduct
import br.com.galtedor.ui.assembler.assemblerProducts.adapters.ProductBuildListAdapter
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.HeaderItemDecoration
import br.com.galtedor.utils.LinearLayoutManagerSmoothScroller
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.RefreshController

import com.maltaisn.calcdialog.CalcDialog

import kotlinx.android.synthetic.main.activity_assembler_products.*

import java.math.BigDecimal

/**
 * Implements the contract View so the presenter can drive the screen, and CalcDialog's callback so
 * the calculator can return its value.
 */
class AssemblerProductsActivity : BaseActivity(), AssemblerProductsContract.View, CalcDialog.CalcDialogCallback {

    /**
     * Built once, on the first listProducts call; the many !! uses assume products have already
     * arrived.
     */
    private var mAdapter: ProductBuildListAdapter? = null
    /**
     * The same list instance handed to the adapter, so flags set through either one are seen by
     * progress building and scrolling.
     */
    private var productList: MutableList<Product>? = null
    /**
     * Position last reported by onItemChecked; confirmationApproved marks and scrolls from it.
     */
    private var mCurrentPosition: Int = 0
    /**
     * Set by moreProducts and read by clickPositiveButton; it stays 0 until moreProducts is
     * called.
     */
    private var mMoreProductPosition: Int = 0
    private var presenter: AssemblerProductsContract.Presenter? = null
    /**
     * Queue of error positions, consumed from the front by confirmationApproved.
     */
    private var listErrorsIndexesToScroll = arrayListOf<Int>()
    /**
     * Last calculator result; the calculator is reopened with it, starting from zero.
     */
    private var calcDialogValue:BigDecimal = BigDecimal(0)
    var mOrder: Order? = null
    /**
     * Set in onPause and onStop and cleared in onResume; the save callbacks read it to decide
     * whether to leave now or later.
     */
    private var inBackground = false
    /**
     * Set when a save succeeds while inBackground is true; onResume consumes it and exits.
     */
    private var exitPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assembler_products)

        configureToolbar(false, "Montador")

        presenter = AssemblerProductsPresenter(this, this, application)
        ApplicationSingleton.presenterProducts = presenter as AssemblerProductsPresenter
        mOrder = ApplicationSingleton.order

        // Without an order, nothing is requested, the overlay stays hidden and the list stays
        // empty.
        mOrder?.let { order ->
            val progressBar = findViewById<FrameLayout>(R.id.loading)
            progressBar.visible()
            presenter?.getProducts(order.id)
        }

        btn_list_products_finish.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                finalize()
            }
        })

        btn_new.setOnClickListener {
            this.mStartActivity(this, "assembler_home")
        }

        bt_calculator.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openCalculator(calcDialogValue)
            }
        })

        // Swallows clicks while the loading overlay is shown
        loading.setOnClickListener { }
        chronometer.start()
    }

    /**
     * Started in onResume and stopped in onPause, so the repeated getOrdersReconnect call is only
     * scheduled between those two.
     */
    private fun startRefreshRefused() {
        RefreshController.getInstance().startConstantRefresh({
            ApplicationSingleton.presenterOrder?.getOrdersReconnect()
        }, 120000L, this)
    }

    private fun stopRefreshRefused() {
        RefreshController.getInstance().stopConstantRefresh()
    }

    override fun onResume() {
        super.onResume()
        inBackground = false
        // Handled before the singletons are updated, so a save that finished in the background
        // closes the screen as soon as it returns; the lines after still run.
        if (exitPending) {
            exitPending = false
            exit()
        }
        ApplicationSingleton.assemblerContext = this
        startRefreshRefused()
        ApplicationSingleton.currentAssemblerActivity = this
    }

    override fun onStop() {
        super.onStop()
        inBackground = true
    }


    /**
     * Besides marking the screen as in the background, it stops the repeated refresh that onResume
     * started.
     */
    override fun onPause() {
        super.onPause()
        inBackground = true
        stopRefreshRefused()
    }




    /**
     * A null value is ignored, so the calculator keeps the last real value.
     */
    override fun onValueEntered(requestId: Int, value: BigDecimal?) {
        value?.let {
            this.calcDialogValue = value
        }
    }

    /**
     * Collects every position whose errors list is non-empty, then drops the first. Example:
     * errors at 2, 5 and 9 give [5, 9]. It needs at least one error, or removeAt(0) throws;
     * listProducts only calls it after getListErros found some.
     */
    private fun getErrorsIndexesListToScroll(): java.util.ArrayList<Int> {
        val indexList = arrayListOf<Int>()
        for (index in 0 until productList!!.size) {
            productList!![index].errors?.let{
                if(it.isNotEmpty()){
                    indexList.add(index)
                }
            }
        }
        indexList.removeAt(0)
        return indexList
    }


    /**
     * A null errors list counts as size 0, so only products with at least one error are returned,
     * in list order.
     */
    private fun getListErros(): List<Product> {
        val list = mutableListOf<Product>()
        productList!!.forEach {
            if(it.errors?.size?: 0 > 0){
                list.add(it)
            }

        }
        return list
    }

    /**
     * Merges the listed products with the not-listed ones, which are converted with the layer of
     * the last listed product. The merged list must not be empty, since fillHeader reads its first
     * entry, and last() is called whenever not-listed products are present. Only the first call
     * builds the adapter; later calls refresh only the header.
     */
    override fun listProducts(mProducts: List<Product>, mProductNotListed: List<ProductNotListed>?) {
        val progressBar = findViewById<FrameLayout>(R.id.loading)
        progressBar.gone()

        val listProdutoRefused = mutableListOf<Product>().apply {
            addAll(mProducts)
            mProductNotListed?.let { addAll(it.asProduct(mProducts.last().layer)) }
        }

        fillHeader(listProdutoRefused)
        val isRefused = mOrder?.returned ?: false
        if (mAdapter == null) {
            productList = listProdutoRefused
            val listErros = getListErros()
            listErrorsIndexesToScroll = if (listErros.isEmpty()) arrayListOf() else getErrorsIndexesListToScroll()
            mAdapter = ProductBuildListAdapter(listProdutoRefused, isRefused, this, listErros, this, mOrder!!)
            rv_list_products.layoutManager = LinearLayoutManagerSmoothScroller(this)
            rv_list_products.adapter = mAdapter
            // Scrolls to a refused item when the adapter finds one; doLpScrollIfExists runs only
            // when it reports none.
            if (!mAdapter!!.scrollToRefusedItemIfExists()) {
                mAdapter!!.doLpScrollIfExists()
            }
            // The decoration reads the same merged list, so its headers line up with the adapter
            // positions.
            val sectionCallback = getSectionCallback(listProdutoRefused)
            val lpDecoration = HeaderItemDecoration(true, sectionCallback, this)
            rv_list_products.addItemDecoration(lpDecoration)


        }

    }

    private fun getSectionCallback(listProducts: MutableList<Product>): HeaderItemDecoration.SectionCallback {
        return object : HeaderItemDecoration.SectionCallback {

            override fun isSection(position: Int): Boolean {
                // A section begins at position 0 and wherever the layer changes; layers [1, 1, 2]
                // start sections at positions 0 and 2.
                return position == 0 || listProducts[position].layer != listProducts[position - 1].layer
            }

            override fun getSectionHeader(position: Int): CharSequence {
                // A null layer is shown as layer 1.
                val layer = listProducts[position].layer?.toInt() ?: 1
                return getLayerSinal(layer, mOrder?.pallet_type_id)
            }

        }
    }

    /**
     * The overlay shown here is hidden again inside showDialogFinalize before the dialog appears.
     */
    private fun finalize() {
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.visible()
        showDialogFinalize()
    }

    /**
     * The dialog cannot be cancelled by touching outside it. Confirm shows the overlay and sends
     * the order id and refused flag; the answer comes back through finalizeOrderSuccess or
     * finalizeOrderFailed. Cancel only closes the dialog.
     */
    private fun showDialogFinalize() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater

        val dialogLayout = inflater.inflate(R.layout.dialog_confirmation_assembler_products_finalize, null)
        val message = dialogLayout.findViewById<TextView>(R.id.tv_dialog_message_action)
        val btConfirm = dialogLayout.findViewById<Button>(R.id.btn_dialog_positive)
        val btCancel = dialogLayout.findViewById<Button>(R.id.btn_dialog_nagative)
        message.gone()
        val progressBar = findViewById<FrameLayout>(R.id.loading)
        progressBar.gone()

        alertDialog.setView(dialogLayout)
        alertDialog.setCancelable(false)

        btConfirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btConfirm.setOnClickListener {
            val progress = findViewById<FrameLayout>(R.id.loading)
            progress.visible()
            presenter?.finalizeOrder(mOrder!!.id, mOrder!!.refused)
            alertDialog.dismiss()
        }

        btCancel.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }


    override fun finalizeOrderFailed() {
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        toast(this, stringResource(R.string.error_finish_order))
    }

    /**
     * Clears the global order and refusal role so the next screen starts without this order, then
     * opens the ranking or the assembler home depending on isRanking.
     */
    override fun finalizeOrderSuccess() {
        ApplicationSingleton.roleIdRefuse = null
        ApplicationSingleton.order = null
        ApplicationSingleton.refusalAwait = true
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        toast(this, stringResource(R.string.assembly_completed))
        if(ApplicationSingleton.isRanking){
            openRanking(this, "assembler_home")
        } else {
            this.mStartActivity(this, "assembler_home")
        }

    }

    override fun onError() {
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        val message = stringResource(R.string.error_has_occurred).toString()
        toastbottom(this, message, container_assembler_products)
    }

    /**
     * Marks the row stored by moreProducts, redraws the whole list and rechecks whether finishing
     * is allowed.
     */
    override fun clickPositiveButton() {
        mAdapter!!.list!![mMoreProductPosition].check = true
        mAdapter!!.notifyDataSetChanged()
        showButtonFinish()
    }

    override fun moreProducts(position: Int) {
        mMoreProductPosition = position
    }

    /**
     * Only records the position; the product is marked in confirmationApproved.
     */
    override fun onItemChecked(product: Product, position: Int) {
        mCurrentPosition = position
        showButtonFinish()
    }



    override fun productCheckOk(position: Int) {
        rv_list_products.smoothScrollToPosition(position)
    }

    /**
     * Acts only when pass is false. It marks the current row, then scrolls to the next row if one
     * exists, or, while errors are queued, to the first queued error, which is removed. Example:
     * queue [5, 9] and current row 0 scroll to 5 and leave [9].
     */
    override fun confirmationApproved(pass: Boolean) {

        if (!pass) {
            mAdapter!!.list!![mCurrentPosition].check = true
            mAdapter!!.notifyItemChanged(mCurrentPosition)
            if (listErrorsIndexesToScroll.isEmpty()) {
                if (mCurrentPosition + 1 < productList!!.size) {
                    productCheckOk(mCurrentPosition + 1)
                }
            } else {
                productCheckOk(listErrorsIndexesToScroll[0])
                listErrorsIndexesToScroll.removeAt(0)
            }

            showButtonFinish()

        }

    }

    /**
     * Checked products give their ids; products with a false check and an errors list give one
     * RefuseProductModel per error, with the type parsed from the error text. Products whose check
     * is null are left out. The result replaces the global snapshot each time.
     */
    private fun generateCheckingProgressAssembler(){
        val idsProdutosConferidos = mutableListOf<Int>()
        val produtosAvaliados = mutableListOf<RefuseProductModel>()
        productList!!.forEach {product ->
            when {
                product.check != null && product.check!! -> idsProdutosConferidos.add(product.id!!.toInt())
                product.check != null && product.errors != null -> product.errors!!.forEach { error ->
                    produtosAvaliados.add(RefuseProductModel(product.sorted_order_product_id, product.order_product_id?.toInt(), ErrorType.getErrorTypeFromText(error.error!!), error.quantity!!))
                }
            }
        }
        val checkingProgressModel = CheckingProgressModel(idsProdutosConferidos.toList(), null, produtosAvaliados, null)
        ApplicationSingleton.checkingProgressAssembler = checkingProgressModel
    }

    /**
     * Replaces the recycler's layout params on every call, so when the list is not finished the
     * bottom margin goes back to 0.
     */
    fun showButtonFinish() {
        generateCheckingProgressAssembler()
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val btnFinish = findViewById<Button>(R.id.btn_list_products_finish)
        if (listFinish()) {
            // getDimension returns pixels; dividing by density gives dp, 3 dp are added, and the
            // sum goes back to pixels. Example: 48 dp at density 2 is 96 px, then 48 dp, then 51
            // dp, then 102 px.
            val dimension = resources.getDimension(R.dimen.height_button_bottom)
            val heightButton = dimension / resources.displayMetrics.density
            val sizeInPixels =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightButton + 3, resources.displayMetrics)
            params.bottomMargin = sizeInPixels.toInt()
            btnFinish.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            btnFinish.visible()
        } else {
            btnFinish.gone()
        }


        rv_list_products.layoutParams = params
    }

    /**
     * A null check counts as unchecked; an empty list returns true.
     */
    fun listFinish(): Boolean {
        for (product in mAdapter!!.list!!) {
            if (product.check == null || !product.check!!) {
                return false
            }
        }
        return true

    }

    /**
     * Order-level values come from mOrder and the rest from the first product. An empty token,
     * vehicle or load shows the no_number_prefix text, and the note row is hidden when the note is
     * null or empty.
     */
    fun fillHeader(products: MutableList<Product>) {
        val shape = GradientDrawable()
        shape.cornerRadius = 20F
        shape.setColor(resources.getColor(R.color.colorPrimary))
        txt_order_type.background = shape
        txt_order_type.text = mOrder!!.pallet_type
        val product = products[0]
        txt_order_token.text = if (product.order_token.isNullOrEmpty()) stringResource(R.string.no_number_prefix) else product.order_token
        txt_order_code.text = product.order_code
        txt_order_vehicle.text = if (product.load_vehicle.isNullOrEmpty()) stringResource(R.string.no_number_prefix) else product.load_vehicle
        txt_order_load.text = if (product.load_code.isNullOrEmpty()) stringResource(R.string.no_number_prefix) else product.load_code
        txt_order_dock.text = product.load_dock
        tv_box_qtd.text = mOrder!!.boxes_quantity.toString()
        tv_weigth.text = mOrder!!.weight_load.toString()
        if (mOrder!!.note != null && mOrder!!.note!!.isNotEmpty()) {
            ll_header_note.visible()
            txt_order_note.text = mOrder!!.note
        } else {
            ll_header_note.gone()
        }


    }
    /**
     * Does nothing when no products have loaded yet, so a logout from the menu then only leaves
     * isLogoff set. Otherwise it builds the same snapshot as generateCheckingProgressAssembler and
     * sends it with the order id; the result comes back through saveProgressSuccess or
     * saveProgressFailed.
     */
    override fun saveListProgress() {
        productList?.let {products ->
            val progressBar = findViewById<FrameLayout>(R.id.loading)
            progressBar.visible()
            progressBar.findViewById<TextView>(R.id.loading_text).text = "Salvando progresso..."
            val idsProdutosConferidos = mutableListOf<Int>()
            val produtosAvaliados = mutableListOf<RefuseProductModel>()
            products.forEach { product ->
                when {
                    product.check != null && product.check!! -> idsProdutosConferidos.add(product.id!!.toInt())
                    product.check != null && product.errors != null -> product.errors!!.forEach { error ->
                        produtosAvaliados.add(RefuseProductModel(product.sorted_order_product_id, product.order_product_id?.toInt(), ErrorType.getErrorTypeFromText(error.error!!), error.quantity!!))
                    }
                }
            }
            val checkingProgressModel = CheckingProgressModel(idsProdutosConferidos.toList(), null, produtosAvaliados, null)
            presenter?.saveProgress(mOrder!!.id, checkingProgressModel)
        }
    }

    /**
     * In the background it only hides the overlay; no exit is deferred, unlike
     * saveProgressSuccess.
     */
    override fun saveProgressFailed() {
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        if(!inBackground) {
            showDialogExitConfirm()
        }
    }

    /**
     * Confirming leaves the screen through exit even though the save failed; cancel keeps the
     * operator on the list.
     */
    private fun showDialogExitConfirm() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_confirmation_assembler_products_exit, null)
        val title = dialogLayout.findViewById<TextView>(R.id.title)
        val message = dialogLayout.findViewById<TextView>(R.id.tv_dialog_message_action)
        val btConfirm = dialogLayout.findViewById<Button>(R.id.btn_dialog_positive)
        val btCancel = dialogLayout.findViewById<Button>(R.id.btn_dialog_nagative)
        alertDialog.setView(dialogLayout)
        alertDialog.setCancelable(false)

        title.text = "Não foi possível salvar o estado atual da lista."
        message.text = "Deseja realmente sair?"

        btConfirm.setOnClickListener {
            exit()
        }

        btCancel.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * isLogoff comes from the logout menu item; otherwise the screen finishes with the slide
     * transition.
     */
    private fun exit(){
        if(ApplicationSingleton.isLogoff){
            logout()
        } else {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    override fun saveProgressSuccess() {
        // A success that arrives while in the background hides the overlay and leaves the
        // activity when it resumes.
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        if(!inBackground) {
            exit()
        } else {
            exitPending = true
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_assembler_build_products, menu)
        return true
    }


    /**
     * Logout does not leave at once: it flags isLogoff and saves, and the save callbacks decide
     * when exit runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_change_order -> callDialogSupervisorLogin()
            R.id.menu_logout -> {
                ApplicationSingleton.isLogoff = true
                saveListProgress()
            }

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Guards dialogSupervisorLogin, which needs mOrder through !!.
     */
    private fun callDialogSupervisorLogin() {
        if(mOrder != null) {
            dialogSupervisorLogin()
        } else {
            val message = getString(R.string.assembler_build_order_error_order_try_again)
            toast(this, message)
        }
    }

    /**
     * Writes mOrder back to ApplicationSingleton.order before showing the dialog. Login needs both
     * fields filled; it then shows the overlay and sends the credentials, with the result arriving
     * through onSuccessSupervisor, supervisorLoginUnauthorized or showError.
     */
    fun dialogSupervisorLogin() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = LayoutInflater.from(this)

        val dialogLayout = inflater.inflate(R.layout.dialog_supervisor_login, null)
        val tvEdtUserPallet = dialogLayout.findViewById<EditText>(R.id.tv_edit_login_pallet)
        val tvEdtPassword = dialogLayout.findViewById<EditText>(R.id.tv_edit_login_password)
        val btForgetPassword = dialogLayout.findViewById<TextView>(R.id.btn_forget_password)
        val btnLogin = dialogLayout.findViewById<Button>(R.id.btn_login)
        val btnCancel = dialogLayout.findViewById<Button>(R.id.btn_cancel)

        ApplicationSingleton.order = mOrder!!
        alertDialog.setView(dialogLayout)
        alertDialog.setCancelable(false)

        // The help dialog only opens once a user name has been typed.
        btForgetPassword.setOnClickListener {
            if (tvEdtUserPallet.text.isEmpty()) {
                tvEdtUserPallet.error = getString(R.string.error_specify_username)
            } else {
                dialogForgetPassword()
            }
        }

        btnLogin.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        btnLogin.setOnClickListener {
            val isEmptyUserPallet = tvEdtUserPallet.text.isEmpty()
            val isEmptyPassword = tvEdtPassword.text.isEmpty()
            if (isEmptyUserPallet || isEmptyPassword) {
                Toast.makeText(this, stringResource(R.string.alert_field_emptys_supervisor_login), Toast.LENGTH_SHORT)
                    .show()
            } else {
                val progress = findViewById<FrameLayout>(R.id.loading)
                progress.visible()
                presenter?.supervisorLogin(tvEdtUserPallet.text.toString(), tvEdtPassword.text.toString())
                alertDialog.dismiss()
            }
        }

        btnCancel.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Informational dialog; its single button, with the btn_login id in this layout, only closes
     * it.
     */
    fun dialogForgetPassword() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.dialog_forget_password, null)

        val btn_close = dialogLayout.findViewById<Button>(R.id.btn_login)

        alertDialog.setView(dialogLayout)
        alertDialog.setCancelable(false)

        btn_close.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    override fun showError(messageError: String) {
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        Toast.makeText(this, messageError, Toast.LENGTH_LONG).show()
    }

    override fun onSuccessSupervisor() {
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        this.mStartActivity(this, "supervisor_home")
    }

    override fun supervisorLoginUnauthorized() {
        val progress = findViewById<FrameLayout>(R.id.loading)
        progress.gone()
        val message = getString(R.string.you_not_have_permission_to_access)
        toast(this, message)
    }

    /**
     * Uses the given message or the default text, then after 2000 ms opens the assembler home with
     * the slide transition; the no-argument Handler posts to the calling thread's looper.
     */
    override fun listAlreadyFinalized(message: String?) {
        Toast.makeText(
            this,
            if (message == null)
                stringResource(R.string.list_already_finalized).toString()
            else message
            , Toast.LENGTH_LONG
        ).show()


        Handler().postDelayed({
            this.mStartActivity(this, "assembler_home")
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }, 2000)

    }

}
