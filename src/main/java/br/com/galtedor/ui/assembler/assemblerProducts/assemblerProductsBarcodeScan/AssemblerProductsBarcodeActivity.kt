/*
 * Walks an assembler through an order's products one at a time, checking each by barcode and
 * tracking progress per pallet layer. The order comes from ApplicationSingleton, the presenter
 * loads its products, and listProducts shows the first one. From there, a matching scan or the
 * next button moves currentProductIndex forward through nextPressed, and swiping right or
 * cancelling moves it back through backPressed. The layer counters, percentBar and readProducts
 * are shared between these paths and decide what the progress bar shows. After the last product a
 * summary list appears, and confirming reloads the order so the right finalize or checker dialog
 * can be chosen.
 */
package br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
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
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.checker.checkerProduct.adapters.CheckerOrderApproveListAdapter
import br.com.galtedor.ui.common.adapters.SpinnerAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSwipeTouchListener
import br.com.galtedor.utils.setUnityStyle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.podcopic.animationlib.library.AnimationType
import com.podcopic.animationlib.library.StartSmartAnimation

class AssemblerProductsBarcodeActivity : BaseActivity(), AssemblerProductBarcodeContract.View {

    /**
     * Null until the presenter calls listProducts; handlers that index it with !! assume it has
     * been loaded.
     */
    private var productList: List<Product>? = null
    /**
     * Position of the product on screen; nextPressed moves it past the end to trigger the summary
     * list, backPressed stops at zero.
     */
    private var currentProductIndex: Int = 0
    /**
     * Error records built from refused products, at most one per ordenated_order_product_id (see
     * isProductRefused).
     */
    private val listProductError = ArrayList<ProductError>()
    /**
     * Moved in step with currentProductIndex, so it stays one above it; only updateProductInfo
     * reads it.
     */
    private var nextProductIndex = 1
    /**
     * Layer of the product on screen; 0 only before the list loads, and percentageLayer then
     * treats it as layer 1.
     */
    private var currentLayer = 0
    /**
     * Layer of the product most recently counted by buildProgressBar; a product on a higher layer
     * resets percentBar to zero.
     */
    private var lastLayerMounted = 0
    /**
     * Layer whose share was last computed by percentageLayer; backPressed uses it to show earlier
     * layers as full.
     */
    private var lastLayerOpened = 0
    /**
     * Percentage one product adds to its layer, e.g. 25.0 for a layer holding four products.
     */
    private var percentToProduct = 0.0
    /**
     * Running percentage for the layer being mounted; may exceed 100 if a product is counted
     * twice.
     */
    private var percentBar = 0.0
    /**
     * True after moving back, so visibleOrGoneFields shows the product fields instead of asking
     * for a scan again.
     */
    private var isBackPressed = false
    private var mOrder: Order? = null
    private var presenter: AssemblerProductBarcodeContract.Presenter? = null
    /**
     * Indices of products already counted toward percentBar; setupCurrentProduct checks it before
     * counting.
     */
    private val readProducts = ArrayList<Int>()
    private var isReturned: Boolean = false
    private var isQuarantine: Boolean = false
    /**
     * Milliseconds elapsed on the chronometer, captured in ranking when the order is finalized.
     */
    private var timer: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_assembler_products_barcode, null)
        setContentView(view)


        configureToolbar(false)

        val application = application
        presenter = AssemblerProductBarcodePresenter(this, this, application)


        // The order is handed over through the singleton, not through the intent.
        mOrder = ApplicationSingleton.order

        if (mOrder != null) {
            val load = findViewById<FrameLayout>(R.id.loading)
            load.visible()

            fillHeader()

            // A null returned or quarantine flag is treated as false.
            isReturned = if (mOrder!!.returned == null) false else mOrder!!.returned!!
            isQuarantine = if (mOrder!!.quarantine == null) false else mOrder!!.quarantine!!
            // Loading stays visible until listProducts or onError hides it.
            presenter!!.getProducts(mOrder!!.id)
        } else {
            onError()
        }


        view.setOnTouchListener(object : OnSwipeTouchListener() {
            override fun onSwipeRight() {
                backPressed()
            }
        })

        val scan_barcode = findViewById<EditText>(R.id.tv_result_barcode)
        // Accepts the search or done IME actions, or an Enter key-down as sent by hardware
        // scanners; Shift+Enter is passed on unconsumed.
        scan_barcode.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.action == KeyEvent.ACTION_DOWN
                            && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (event == null || !event.isShiftPressed) {
                    val barCodeTxt = v.text.toString()

                    // A product without an EAN cannot be checked, so it is counted and unlocked
                    // with only a warning; a product with one must match exactly.
                    if (!productList!![currentProductIndex].ean.isNullOrEmpty()) {
                        if (barCodeTxt == productList!![currentProductIndex].ean) {
                            buildProgressBar()
                            // False switches back to the product fields and shows the next button,
                            // so the user can advance after a successful scan.
                            visibleOrGoneFields(false)
                        } else {
                            Toast.makeText(this@AssemblerProductsBarcodeActivity, getString(R.string.incorrect_code_to_product), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@AssemblerProductsBarcodeActivity, getString(R.string.this_product_does_not_have_registered_barcode), Toast.LENGTH_SHORT).show()
                        buildProgressBar()
                        visibleOrGoneFields(false)
                    }
                    // Cleared on every accepted submission, matched or not, ready for the next
                    // scan.
                    v.setText("")
                    return@OnEditorActionListener true // consume.
                }
            }
            false // pass on to other listeners.
        })

        findViewById<Button>(R.id.btn_next).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        findViewById<Button>(R.id.btn_next).setOnClickListener {

            // A product with check_ok false needs confirmation in a dialog before advancing; null
            // or true goes straight on.
            if(productList!![currentProductIndex].check_ok != null){
                if(productList!![currentProductIndex].check_ok!!){
                    nextPressed()
                }else{
                    showDialogConfirmCorrection()
                }
            }else{
                nextPressed()
            }

        }

        findViewById<Button>(R.id.button_cancel).setOnClickListener { cancelApproval() }
        findViewById<Button>(R.id.button_confirm).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        findViewById<Button>(R.id.button_confirm).setOnClickListener {
            val load = findViewById<FrameLayout>(R.id.loading)
            load.visible()
            // Reloads the order so listOrderById can decide from fresh returned/reconfirmed flags
            // which dialog to show.
            presenter!!.getOrderById(mOrder!!.id.toLong())
        }

        // Started with its default base, so ranking measures the time since this screen opened.
        findViewById<Chronometer>(R.id.chronometer).start()
    }

    /**
     * Counts the current product toward its layer's bar. Example: layer 2 has four products, so
     * percentToProduct is 25; the first read on layer 2 after layer 1 resets the bar to 0, then
     * adds 25 to show 25%; three reads show 75%. Nothing here prevents counting the same index
     * twice.
     */
    private fun buildProgressBar() {
        readProducts.add(currentProductIndex)
        if (productList!![currentProductIndex].layer!! > lastLayerMounted)
            percentBar = 0.0
        percentBar += percentToProduct
        findViewById<TextView>(R.id.tv_percentage).text =
                Math.round(percentBar).toString() + "%"
        findViewById<ProgressBar>(R.id.progress_layer).progress = Math.round(percentBar).toInt()
        lastLayerMounted = productList!![currentProductIndex].layer!!.toInt()
    }

    /**
     * Returns from the summary list to the product card and steps back to the last product;
     * currentProductIndex equals the list size at this point, so backPressed lands on the last
     * index.
     */
    private fun cancelApproval() {
        findViewById<View>(R.id.view_recycler_view_product_list).gone()
        findViewById<LinearLayout>(R.id.linear_buttons_list_products).gone()
        findViewById<LinearLayout>(R.id.linear_card_transaction).visible()
        findViewById<Button>(R.id.btn_next).visible()
        backPressed()
    }


    /**
     * The yes button marks the product as approved and advances; the no button only closes the
     * dialog, since confirmationApproved(true) does nothing.
     */
    fun showDialogConfirmCorrection() {

        val alerta = AlertDialog.Builder(this)

        val m_Factory = LayoutInflater.from(this)
        val alertDialog = alerta.create()
        val view = m_Factory.inflate(R.layout.dialog_confirmation_assembler_barcode_correction, null)

        alertDialog.setView(view)
        alertDialog.setCancelable(false)

        val btnNo = view.findViewById<Button>(R.id.button_no)
        val btnYes = view.findViewById<Button>(R.id.button_yes)

        btnNo.setOnClickListener {
            confirmationApproved(true)
            alertDialog.dismiss()
        }
        btnYes.setOnClickListener {
            confirmationApproved(false)
            alertDialog.dismiss()
        }

        val tvTitleForAccept = view.findViewById<TextView>(R.id.title)
        tvTitleForAccept.text = resources.getString(R.string.want_approve_product)

        val tvTitle = view.findViewById<TextView>(R.id.textViewTitle)
        tvTitle.gone()

        // Quarantined orders ask the question with different wording; the buttons behave the same.
        if (isQuarantine) {
            tvTitleForAccept.text = resources.getString(R.string.is_approved)
        }


        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Only false acts: it sets check_ok to true so the next-button check passes, redraws the
     * product without counting it, and advances.
     */
    fun confirmationApproved(response: Boolean) {
        if (!response) {
            productList!![currentProductIndex].check_ok = true
            setupCurrentProduct(productList!![currentProductIndex], false)
            nextPressed()
        }
    }

    /**
     * Advances one product, or opens the summary list once the index passes the end.
     */
    private fun nextPressed() {
        currentProductIndex++
        nextProductIndex++
        isBackPressed = false
        // The card slides out over 300 ms, and the new product is drawn by a handler after the
        // same 300 ms, so the content changes while the card is off screen.
        if (productList!!.size > currentProductIndex) {
            val transaction_card = findViewById<View>(R.id.transaction_card)

            StartSmartAnimation.startAnimation(transaction_card, AnimationType.SlideOutLeft, 300, 0, true)

            val layer = productList!![currentProductIndex].layer
            // The bar is only recalculated when the product is on a different layer than the one
            // shown.
            if (layer!!.toInt() != currentLayer) {
                currentLayer = layer.toInt()
                showLayer()
                // An earlier layer than the last one counted is shown as full. If the bar reached
                // 100 and this is a different layer, it starts at 0. Otherwise the running
                // percentage is shown.
                if (layer < lastLayerMounted) {
                    findViewById<ProgressBar>(R.id.progress_layer).progress = 100
                    findViewById<TextView>(R.id.tv_percentage).text = "100%"
                } else if (percentBar == 100.0 && layer.toInt() != lastLayerMounted) {
                    findViewById<ProgressBar>(R.id.progress_layer).progress = 0
                    findViewById<TextView>(R.id.tv_percentage).text = "0%"
                } else {
                    findViewById<ProgressBar>(R.id.progress_layer).progress = percentBar.toInt()
                    findViewById<TextView>(R.id.tv_percentage).text =
                            Math.round(percentBar).toString() + "%"
                }
                // Recomputed after the bar is drawn, because it uses the updated currentLayer.
                percentageLayer()

            }
            val handler = Handler()
            handler.postDelayed({
                // Checked again because the index may change during the 300 ms delay, for example
                // through backPressed.
                if (productList!!.size > currentProductIndex) {
                    setupCurrentProduct(productList!![currentProductIndex], isReturned)
                }
            }, 300)

            StartSmartAnimation.startAnimation(transaction_card, AnimationType.SlideInRight, 500, 300, true)
        } else {
            // Reached when currentProductIndex equals the list size; backPressed can still step
            // back from there.
            mountProductsInList()
        }
    }

    /**
     * Shows every product in a read-only list with confirm and cancel buttons, replacing the card
     * and the next button.
     */
    private fun mountProductsInList() {

        val adapter = CheckerOrderApproveListAdapter(productList!!)

        // If any product was refused (check false), the confirm button reads as refuse; nothing
        // here sets the text back.
        for (products in productList!!) {
            if (products.check != null) {
                if (!products.check!!) {
                    findViewById<Button>(R.id.button_confirm).text = stringResource(this@AssemblerProductsBarcodeActivity, R.string.refuse_uppercase)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_list_products).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list_products).adapter = adapter

        findViewById<View>(R.id.view_recycler_view_product_list).visible()
        findViewById<LinearLayout>(R.id.linear_buttons_list_products).visible()
        findViewById<LinearLayout>(R.id.linear_card_transaction).gone()
        findViewById<Button>(R.id.btn_next).gone()


    }


    /**
     * Sets the layer label and each product's share of that layer. Example: five products on layer
     * 3 give 100/5 = 20.0. If no product has the layer, the Double division gives Infinity.
     */
    fun percentageLayer() {
        val layer = if (currentLayer == 0) 1 else currentLayer
        findViewById<TextView>(R.id.tv_product_layer).text = layer.toString() + "ª"
        lastLayerOpened = layer
        var producySize = 0
        for (i in productList!!.indices) {
            if (productList!![i].layer!!.toInt() == layer) {
                producySize++
            }
        }

        // Double division, so three products give 33.33…, and rounding in the bar code hides the
        // remainder.
        percentToProduct = 100.0 / producySize
    }

    /**
     * Shows the new layer number in a borderless dialog that closes itself after 1.5 s.
     */
    fun showLayer() {

        val layer = Dialog(this)
        val view = View.inflate(this, R.layout.dialog_current_layer, null)
        val layerStr = view.findViewById<TextView>(R.id.dialog_title_layer)

        layer.requestWindowFeature(Window.FEATURE_NO_TITLE)
        layer.setContentView(view)

        layerStr.text = currentLayer.toString() + "ª"
        layer.window
                ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layer.show()
        val handler = Handler()
        // The handler holds the dialog until it runs, so the dismiss happens even if nothing else
        // references it.
        handler.postDelayed({ layer.dismiss() }, 1500)
    }


    fun backPressed() {
        // nothing to go back to before the first product or before the list is loaded
        if (productList == null || currentProductIndex <= 0) return
        // The counters move back at once, before the animation, so a repeated swipe within 300 ms
        // steps back again.
        currentProductIndex--
        nextProductIndex--
        isBackPressed = true
        val transaction_card = findViewById<View>(R.id.transaction_card)

        StartSmartAnimation.startAnimation(transaction_card, AnimationType.SlideOutRight, 300, 0, true)
        // Taken from the previous product so the layer comparison below uses its layer, not the
        // one just left.
        currentLayer = productList!![currentProductIndex].layer!!.toInt()

        val handler = Handler()
        handler.postDelayed({
            // barcodeRead false redraws the product without counting it again, and isBackPressed
            // keeps the scanner hidden.
            setupCurrentProduct(productList!![currentProductIndex], false)
            updateProductInfo()
            // A layer below the last one counted or opened is treated as finished and shown at
            // 100%; otherwise the running percentage is shown again.
            if (currentLayer < lastLayerMounted || currentLayer < lastLayerOpened) {
                findViewById<TextView>(R.id.tv_product_layer).text = currentLayer.toString() + "ª"
                findViewById<ProgressBar>(R.id.progress_layer).progress = 100
                findViewById<TextView>(R.id.tv_percentage).text = "100%"
            } else {
                findViewById<ProgressBar>(R.id.progress_layer).progress = Math.round(percentBar).toInt()
                findViewById<TextView>(R.id.tv_percentage).text =
                        Math.round(percentBar).toString() + "%"
            }
        }, 300)

        StartSmartAnimation.startAnimation(transaction_card, AnimationType.SlideInLeft, 500, 300, true)
    }

    /**
     * The progress value set here is overwritten at once by the layer logic in backPressed; only
     * the pallet type label remains.
     */
    private fun updateProductInfo() {
        findViewById<ProgressBar>(R.id.progress_layer).progress = nextProductIndex
        // The pallet label is only shown for a non-empty type; it is never hidden here.
        if (mOrder!!.pallet_type != null && mOrder!!.pallet_type!!.length > 0) {
            findViewById<TextView>(R.id.pallet_kind_check_produt_current).visible()
            findViewById<TextView>(R.id.pallet_kind_check_produt_current).text = mOrder!!.pallet_type
        }
    }

    fun fillHeader() {
        // Token and vehicle fall back to the no-number text when null or empty; code and dock are
        // shown as they are.
        findViewById<TextView>(R.id.txt_order_token).text  = if (mOrder!!.token == null || mOrder!!.token!!.isEmpty())  stringResource(this@AssemblerProductsBarcodeActivity, R.string.no_number_prefix) else mOrder!!.token
        findViewById<TextView>(R.id.txt_order_code).text  = mOrder!!.code
        findViewById<TextView>(R.id.txt_order_vehicle).text  = if (mOrder!!.vehicle == null || mOrder!!.vehicle!!.isEmpty()) stringResource(this@AssemblerProductsBarcodeActivity, R.string.no_number_prefix) else mOrder!!.vehicle
        findViewById<TextView>(R.id.txt_order_dock).text  = mOrder!!.dock

    }

    /**
     * Shows the scanner only for a product seen for the first time: a barcode is wanted, the user
     * did not step back, it is not in readProducts, and the order is not returned. Every other
     * case shows the product fields and the next button.
     */
    fun visibleOrGoneFields(barcodeRead: Boolean) {
        if (barcodeRead && !isBackPressed && !isReadProduct(currentProductIndex) && !isReturned) {
            findViewById<LinearLayout>(R.id.ll_fields_product).gone()
            findViewById<LinearLayout>(R.id.ll_barcode_scan).visible()
            findViewById<EditText>(R.id.tv_result_barcode).requestFocus()
            findViewById<Button>(R.id.btn_next).gone()
            findViewById<Chronometer>(R.id.chronometer).visible()
            findViewById<ProgressBar>(R.id.progress_layer).visible()
            findViewById<LinearLayout>(R.id.layer_layout).gone()
        } else {
            findViewById<LinearLayout>(R.id.ll_fields_product).visible()
            findViewById<LinearLayout>(R.id.ll_barcode_scan).gone()
            findViewById<Button>(R.id.btn_next).visible()
        }
        // The upper-cased pallet type is compared with the container string, so that resource text
        // must be upper case to match; for container pallets the layer progress bar is hidden.
        if (mOrder!!.pallet_type != null) {
            if (mOrder!!.pallet_type!!.toUpperCase() == stringResource(this@AssemblerProductsBarcodeActivity, R.string.pallet_type_container)) {
                findViewById<LinearLayout>(R.id.ll_progressbar_layer).gone()
            }
        }
    }

    /**
     * Linear search over readProducts; true if the index was ever counted, including a duplicate
     * entry.
     */
    fun isReadProduct(product_index: Int): Boolean {
        for (i in readProducts.indices) {
            if (readProducts[i] == product_index) {
                return true
            }
        }
        return false
    }

    /**
     * Applies the same highlight colours and a 20-pixel stroke to the card each time a product is
     * drawn.
     */
    private fun changeColorCard() {

        val color = resources.getColor(R.color.primary_light)

        val shape = GradientDrawable()
        shape.setColor(Color.TRANSPARENT)
        shape.shape = GradientDrawable.RECTANGLE
        shape.setStroke(20, color)
        findViewById<ImageView>(R.id.stroke_image).background = shape
        findViewById<CardView>(R.id.current_card_front).setCardBackgroundColor(resources.getColor(R.color.primary_light))
        findViewById<CardView>(R.id.current_card).setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
    }

    /**
     * Draws a product on the card. barcodeRead true means "expect a scan", and it also counts the
     * product at once if it has not been counted. listProducts and nextPressed pass isReturned, so
     * returned orders skip scanning and are counted on display.
     */
    fun setupCurrentProduct(product: Product, barcodeRead: Boolean) {
        changeColorCard()
        // The counter appears if any product has errors, but its text is set only when this
        // product has error, inversion or damaged values. Example: the second of three erroneous
        // products reads as refuse, 2, out of, 3.
        if (!getListErros().isEmpty()) {
            findViewById<TextView>(R.id.tv_error_count).visible()

            if (containsError(product)) {
                findViewById<TextView>(R.id.tv_error_count).text = stringResource(this@AssemblerProductsBarcodeActivity, R.string.refuse_uppercase_twoPoints) + positionError(product) + stringResource(this@AssemblerProductsBarcodeActivity, R.string.out_of) + getListErros().size
            }
        }

        findViewById<TextView>(R.id.current_name).text = product.label
        findViewById<TextView>(R.id.current_boxes).text = product.quantity.toString()
        visibleOrGoneFields(true)


        val image = product.image

        val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()

        Glide.with(this)
                .load(image)
                .apply(options)
                .into(findViewById<ImageView>(R.id.current_image))

        val whoApprovedIt = product.check
        // A null check leaves the approval badge and spinner as they were.
        if (whoApprovedIt != null) {

                findViewById<TextView>(R.id.view_approved_product_title).isActivated = whoApprovedIt
                findViewById<TextView>(R.id.view_approved_product_title).text = if(whoApprovedIt) resources.getString(R.string.approved )else resources.getString(R.string.refused)
                findViewById<View>(R.id.view_approved_product_background).visible()
                findViewById<TextView>(R.id.view_approved_product_title).visible()

            if (!whoApprovedIt) {
                findViewById<LinearLayout>(R.id.spinner_container).visible()

                val spinnerError = findViewById<Spinner>(R.id.spinner)

                // Only refused products list their recorded errors in the spinner.
                mountSpinnerContainer(product, spinnerError)
            } else {
                findViewById<LinearLayout>(R.id.spinner_container).gone()
            }
        }


        findViewById<TextView>(R.id.boxes_label).text = getUnityFromProduct(product)
        // A null box is not equal to false, so the unity style is only applied when box is
        // explicitly false.
        findViewById<TextView>(R.id.boxes_label).setUnityStyle(product.box == false)

        if (product.box == true) {
            findViewById<TextView>(R.id.boxes_label).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.boxes_label).setTypeface(null, Typeface.NORMAL)
            findViewById<FrameLayout>(R.id.stall_unity_identifier).gone()
        } else {
            findViewById<TextView>(R.id.boxes_label).setTextColor(resources.getColor(R.color.primary_light))
            findViewById<TextView>(R.id.boxes_label).setTypeface(null, Typeface.BOLD)
            findViewById<FrameLayout>(R.id.stall_unity_identifier).visible()
        }

        // A known non-container pallet type hides the container and layer sections; a null type or
        // a container shows them with the product's layer.
        if (mOrder!!.pallet_type != null && mOrder!!.pallet_type!!.toUpperCase() != stringResource(this@AssemblerProductsBarcodeActivity, R.string.pallet_type_container)) {
            findViewById<LinearLayout>(R.id.container_layout).gone()
            findViewById<LinearLayout>(R.id.layer_layout).gone()
        } else {
            findViewById<LinearLayout>(R.id.container_layout).visible()
            findViewById<LinearLayout>(R.id.layer_layout).visible()
            findViewById<TextView>(R.id.current_layer).text = product.layer.toString() + "ª"
        }

        // Guarded by readProducts so that a redraw after moving back does not add the product's
        // share twice.
        if (barcodeRead && !isReadProduct(currentProductIndex)) {
            buildProgressBar()
        }
    }

    /**
     * Adds the product to listProductError if needed, then fills the spinner with one "error | Qt:
     * quantity" line per error. A product with null errors throws at the first check.
     */
    fun mountSpinnerContainer(product: Product, spinnerError: Spinner) {
        if (!product.errors!!.isEmpty()) {
            addProductError(product)
        }

        if (!product.errors!!.isEmpty()) {
            val errors = product.errors

            if (errors != null && errors.size > 0) {
                val listError = ArrayList<String>()

                for (products in errors) {
                    listError.add(products.error!! + " | Qt: " + products.quantity)
                }

                // A blank last entry is selected at first, so the spinner shows no error until the
                // user opens it.
                listError.add("")

                val arrayAdapter = SpinnerAdapter(this,
                        android.R.layout.simple_spinner_dropdown_item, listError)

                arrayAdapter.setDropDownViewResource(R.layout.galtedor_spinner_item)
                spinnerError.adapter = arrayAdapter
                spinnerError.setSelection(listError.size - 1)
            }
        }
    }

    /**
     * Records the product's error, inversion and damaged values once; a repeat visit finds the
     * existing record and adds nothing.
     */
    private fun addProductError(product: Product) {
        val productCheck = isProductRefused(product)
        val isContains = productCheck != null
        if (!isContains) {

            // The product id is converted to Int here and back to Long in isProductRefused for
            // comparison.
            val productError = ProductError(
                    product.ordenated_order_product_id!!.toInt(),
                    order_product_id = null,
                    step_id = null,
                    error = product.error,
                    error_quantity = product.error_quantity,
                    inversion = product.inversion,
                    inversion_quantity = product.inversion_quantity,
                    damaged = product.damaged,
                    damaged_quantity = product.damaged_quantity
            )

            listProductError.add(productError)
        }
    }

    /**
     * Returns the first stored error record with the product's ordenated_order_product_id, or null
     * if there is none.
     */
    private fun isProductRefused(product: Product): ProductError? {

        for (productError in listProductError) {
            if (productError.ordenated_order_product_id!!.toLong() == product.ordenated_order_product_id) {
                return productError
            }
        }
        return null

    }

    /**
     * A null box counts as box. The plural suffix is added only for quantities above one, e.g. 3
     * boxes gets the box suffix and 1 does not.
     */
    private fun getUnityFromProduct(product: Product): String {
        val product_box = product.box ?: true
        val unity = if (product_box) resources.getString(R.string.box) else resources.getString(R.string.unity)
        val sufix = if (product_box) resources.getString(R.string.sufix_box) else resources.getString(R.string.sufix_unity)
        return if (product.quantity!! > 1) unity + sufix else unity
    }

    /**
     * Returns the product's 1-based position among the products that have errors. It returns 0 if
     * the product has no error fields or is not in that list.
     */
    fun positionError(product: Product): Int {
        if (product.error != null || product.inversion != null || product.damaged != null) {
            // getListErros rebuilds its list on every call, including once per loop step here.
            for (i in getListErros().indices) {
                if (getListErros()[i].ordenated_order_product_id == product.ordenated_order_product_id) {
                    return i + 1
                }
            }
        }
        return 0
    }

    /**
     * Looks only at the error, inversion and damaged fields, unlike getListErros, which looks at
     * the errors list.
     */
    fun containsError(product: Product): Boolean {
        return product.error != null || product.inversion != null || product.damaged != null
    }

    /**
     * Rebuilt from productList on each call: every product whose errors list is non-null and
     * non-empty, in list order.
     */
    fun getListErros(): List<Product> {
        val list = ArrayList<Product>()
        for (product in productList!!) {
            if (product.errors != null) {
                if (!product.errors!!.isEmpty()) {
                    list.add(product)
                }
            }
        }
        return list
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_assembler_build_products, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId
        // The superclass result is still returned, so other items keep its default handling.
        if (id == R.id.action_supervisor_login) {
            dialogSupervisorLogin()
        }
        return super.onOptionsItemSelected(item)
    }

    //Anmeldung für Aufseher
    fun dialogSupervisorLogin() {

        val alerta = AlertDialog.Builder(this)

        val m_Factory = LayoutInflater.from(this)
        val alertDialog = alerta.create()
        val view = m_Factory.inflate(R.layout.dialog_supervisor_login_barcode, null)
        val login_supervisor = view.findViewById<EditText>(R.id.et_username_supervisor)
        val password = view.findViewById<EditText>(R.id.et_password_supervisor)

        // Stored again before login, so the order is available through the singleton on the
        // supervisor screens.
        ApplicationSingleton.order = mOrder!!

        // prevent dialog to dismiss when return back button is pressed
        alertDialog.setView(view)
        alertDialog.setCancelable(false)

        view.findViewById<TextView>(R.id.tv_forget_password).setOnClickListener {
            // The forgot-password dialog needs a username first; otherwise an error is shown on
            // the field.
            if (login_supervisor.text.length == 0) {
                login_supervisor.error = getString(R.string.error_specify_username)
            } else {
                dialogForgetPassword()
            }
        }

        view.findViewById<Button>(R.id.button_confirm).setOnClickListener {
            val supervisor_username = login_supervisor.text.length == 0
            val supervisor_password = password.text.length == 0

            // The dialog closes as soon as both fields are filled; the presenter answers through
            // onSuccessSupervisor or showError.
            if (!supervisor_username && !supervisor_password) {
                presenter!!.supervisorLogin(login_supervisor.text.toString(), password.text.toString())
                alertDialog.dismiss()
            } else {
                Toast.makeText(this, stringResource(this@AssemblerProductsBarcodeActivity, R.string.alert_field_emptys_supervisor_login), Toast.LENGTH_SHORT).show()
            }
        }

        val btnNo = view.findViewById<Button>(R.id.button_cancel_supervisor_login)
        btnNo.setOnClickListener { alertDialog.dismiss() }


        alertDialog.show()
    }

    /**
     * Only shows a message; its button just closes it.
     */
    fun dialogForgetPassword() {

        val alerta = AlertDialog.Builder(this)

        val m_Factory = LayoutInflater.from(this)
        val alertDialog = alerta.create()
        val view = m_Factory.inflate(R.layout.dialog_forget_password_barcode, null)

        val btnReset = view.findViewById<Button>(R.id.button_confirm)

        // prevent dialog to dismiss when return back button is pressed
        alertDialog.setView(view)
        alertDialog.setCancelable(false)

        btnReset.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }


    //Bestätigungs Dialog verwenden
    fun showDialogFinalize() {

        val alerta = AlertDialog.Builder(this)

        val m_Factory = layoutInflater
        val alertDialog = alerta.create()
        val view = m_Factory.inflate(R.layout.dialog_confirmation_assembler_barcode_finalize, null)
        val tv = view.findViewById<TextView>(R.id.textViewTitle)
        // The variable names are crossed: btnNo holds button_yes, which finalizes, and btnYes
        // holds button_no, which only closes.
        val btnNo = view.findViewById<Button>(R.id.button_yes)
        val btnYes = view.findViewById<Button>(R.id.button_no)

        tv.gone()
        alertDialog.setView(view)
        alertDialog.setCancelable(false)

        btnNo.setOnClickListener {
            // Loading stays visible until finalizeOrderSuccess or finalizeOrderFailed hides it.
            findViewById<FrameLayout>(R.id.loading).visible()

            presenter!!.finalizeOrder(mOrder!!, true, true)
            alertDialog.dismiss()
        }

        btnYes.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    /**
     * Informs the user and closes; it has one button and finalizes nothing.
     */
    fun showDialogChecker() {
        val alerta = AlertDialog.Builder(this)

        val m_Factory = layoutInflater
        val alertDialog = alerta.create()
        val view = m_Factory.inflate(R.layout.dialog_verify_order_with_checker_barcode, null)
        val btnNo = view.findViewById<Button>(R.id.btnNo)
        val btnYes = view.findViewById<Button>(R.id.btnYes)

        alertDialog.setView(view)
        alertDialog.setCancelable(false)

        btnNo.gone()

        btnYes.setOnClickListener { alertDialog.dismiss() }

        btnNo.gone()

        alertDialog.show()
    }

    fun ranking() {
        // Elapsed time since the chronometer's base, i.e. the time shown on screen when the order
        // is finalized.
        timer = SystemClock.elapsedRealtime() - findViewById<Chronometer>(R.id.chronometer).base
        showFinishRanking(this, timer, "assembler_home",
                stringResource(this@AssemblerProductsBarcodeActivity, R.string.title_ranking_assembler),false)
    }

    override fun showError(message: String) {
        toast(this, message)
    }

    override fun onSuccessSupervisor() {
        // Leaves for the supervisor home after the presenter accepts the login from
        // dialogSupervisorLogin.
        mStartActivity(this, "supervisor_home")
    }

    /**
     * Used both when no order was handed over and for presenter failures; it hides loading so the
     * screen is not left blocked.
     */
    override fun onError() {
        findViewById<FrameLayout>(R.id.loading).gone()
        val message = stringResource(this@AssemblerProductsBarcodeActivity, R.string.error_has_occurred)
        toastbottom(this, message,findViewById(R.id.container_assembler_barcode))
    }

    override fun finalizeOrderFailed() {
        findViewById<FrameLayout>(R.id.loading).gone()
        toast(this, stringResource(this@AssemblerProductsBarcodeActivity, R.string.error_finish_order))
    }

    override fun finalizeOrderSuccess() {
        findViewById<FrameLayout>(R.id.loading).gone()
        ranking()
    }


    /**
     * Called by the presenter with the order's products. An empty list only hides loading, and the
     * card stays hidden.
     */
    override fun listProducts(products: List<Product>) {
        findViewById<FrameLayout>(R.id.loading).gone()
        productList = products
        if (!productList!!.isEmpty()) {
            // Runs while currentLayer is still 0, so the shares are computed for layer 1.
            // currentLayer is set from the first product only afterwards.
            percentageLayer()

            setupCurrentProduct(productList!![currentProductIndex], isReturned)
            currentLayer = productList!![currentProductIndex].layer!!.toInt()
            findViewById<LinearLayout>(R.id.linear_card_transaction).visible()
        }
    }

    /**
     * Stores the reloaded order and picks the dialog. A returned order that is not reconfirmed
     * gets the checker dialog; returned-and-reconfirmed or not returned gets the finalize dialog.
     */
    override fun listOrderById(order: Order) {
        mOrder = order
        findViewById<FrameLayout>(R.id.loading).gone()
        if (mOrder!!.returned != null && mOrder!!.returned!!) {
            if (mOrder!!.reconfirmed != null && mOrder!!.reconfirmed!!) {
                showDialogFinalize()
            } else {
                showDialogChecker()
            }

        } else {
            showDialogFinalize()
        }
    }
}
