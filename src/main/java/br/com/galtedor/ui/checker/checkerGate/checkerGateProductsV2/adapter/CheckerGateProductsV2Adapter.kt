/*
 * Shows a list of products in which each row lets the user type a counted quantity, while rows
 * whose error_type_id is 5 show the stored quantity read-only. updateProducts replaces the list
 * and rebinds every row. bindView fills the text, image, unit label and result icons from the
 * Product, then wires focus, key and editor-action listeners on the quantity field. Those
 * listeners read the adapter's current products list and report a finished entry through the
 * View's onItemTyped, passing the row position and the EditText. Any row's keyboard action cancels
 * the adapter-wide qtdPrdOnTypesJob.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.adapter

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.visible
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.models.Product
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.CheckerGateProductsV2Contract
import br.com.galtedor.utils.setUnityStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Job

class CheckerGateProductsV2Adapter (private val mView: CheckerGateProductsV2Contract.View) :
    RecyclerView.Adapter<CheckerGateProductsV2Adapter.CheckerGateProductsV2ViewHolder>() {

    /**
     * Shared by all rows: any row's editor action cancels whatever job is stored here before it
     * handles the action.
     */
    var qtdPrdOnTypesJob: Job? = null
    private var products: List<Product> = emptyList()

    /**
     * Stores the given list reference, not a copy, and rebinds every row because no per-item
     * change is computed.
     */
    fun updateProducts(data: List<Product>) {
        this.products = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckerGateProductsV2ViewHolder {
        return CheckerGateProductsV2ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: CheckerGateProductsV2ViewHolder, position: Int) {
        // Skips binding when the list is empty; otherwise the position indexes the current list.
        products.takeIf { it.isNotEmpty() }?.let {
            holder.bindView(
                it[position],
                position
            )
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    inner class CheckerGateProductsV2ViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_checker_gate_products_v2,
                parent,
                false
            )
        ) {

        private val image = itemView.findViewById<ImageView>(R.id.imageViewCheckerGateV2Product)
        val success = itemView.findViewById<ImageView>(R.id.imageViewCheckerGateV2SuccessIcon)
        val imageError = itemView.findViewById<ImageView>(R.id.imageViewCheckerGateV2ErrorIcon)
        private val name = itemView.findViewById<TextView>(R.id.textViewCheckerGateV2ProductName)
        private val txtAttemptsLimit = itemView.findViewById<TextView>(R.id.textViewCheckerGateV2AttemptsLimit)
        private val llQtd = itemView.findViewById<LinearLayout>(R.id.linearLayoutCheckerGateV2QtdBoxesContainer)
        private val txtLayerPicker = itemView.findViewById<TextView>(R.id.textViewCheckerGateV2LayerPicker)
        private val refuseSpinnerContainer: View =
            itemView.findViewById<FrameLayout>(R.id.frameLayoutCheckerGateV2Container)
        private val refuseSpinner = itemView.findViewById<Spinner>(R.id.spinnerCheckerGateV2)
        private val boxUnity = itemView.findViewById<TextView>(R.id.textViewCheckerGateV2BoxUnit)
        private val notFoundTitle = itemView.findViewById<TextView>(R.id.textViewCheckerGateV2NotFoundTitle)
        private val notFoundQtd = itemView.findViewById<TextView>(R.id.textViewCheckerGateV2NotFountQtd)

        val editTextQuantity: EditText = itemView.findViewById(R.id.editTextCheckerGateV2QtdProducts)

        /**
         * These listeners stay attached for the holder's whole life, unlike editTextListener,
         * which bindView detaches and reattaches.
         */
        init {
            editTextQuantity.customSelectionActionModeCallback = EditTextSelectionCallback()
            editTextQuantity.addTextChangedListener(EditTextWatcher(this))
        }

        private val editTextListener = EditTextListener(this@CheckerGateProductsV2Adapter, this)

        fun bindView(product: Product, position: Int) {
            editTextQuantity.tag = product

            // Rows with error_type_id 5 hide the input and show the stored quantity as plain text;
            // for example, quantity 12 appears in notFoundQtd and nothing can be typed.
            if (product.error_type_id == 5){
                notFoundTitle.visible()
                notFoundTitle.setTextColor(parent.resources.getColor(R.color.primary_dark))
                notFoundQtd.text = product.quantity.toString()
                notFoundQtd.visible()
                editTextQuantity.gone()
            } else {
                notFoundTitle.gone()
                editTextQuantity.visible()
                notFoundQtd.gone()
            }

            name.text = product.product
            val url = product.image

            val options: RequestOptions = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()

            Glide.with(itemView.context)
                .load(url)
                .apply(options)
                .into(image)

            // A checked quantity overwrites any earlier typed value, so a row with
            // checked_quantity 7 always rebinds showing 7.
            product.checked_quantity?.let { product.quantityTyped = it.toInt() }

            // The listener is detached while the text is set from the model so that this
            // programmatic change is not reported as user input, and it is reattached below.
            editTextQuantity.removeTextChangedListener(editTextListener)

            // The cursor goes to the end of the restored value, for example after the 2 in 12;
            // with no typed value the field is emptied.
            if (product.quantityTyped != null) {
                val text = product.quantityTyped.toString()
                editTextQuantity.setText(text)
                editTextQuantity.setSelection(text.length)
            } else {
                editTextQuantity.setText("")
                editTextQuantity.setSelection(0)
            }

            editTextQuantity.addTextChangedListener(editTextListener)

            boxUnity.text = getUnityFromProduct(product, itemView.context)
            // The style flag is true only when box is explicitly false; null counts as a box,
            // matching getUnityFromProduct.
            boxUnity.setUnityStyle(product.box == false)

            if (product.layer_picker == true) {
                txtLayerPicker.visible()
            } else {
                txtLayerPicker.gone()
            }

            // If isQtdCorrect is null, or on error_type_id 5 rows, both icons keep their previous
            // visibility; true shows the success icon and hides the error icon, and false does the
            // reverse.
            product.isQtdCorrect?.let { isTrue ->
                if (product.error_type_id != 5) {
                    success.visibleOrGone(isTrue)
                    imageError.visibleOrGone(!isTrue)
                }
            }
            // Marks the holder as non-recyclable, so RecyclerView does not reuse it for another
            // position.
            setIsRecyclable(false)

            val adapter = this@CheckerGateProductsV2Adapter

            // Reports the entry when focus leaves, unless the next row exists and has
            // error_type_id 5; in that case focus is dropped and the keyboard hidden with no
            // report. For example, with 4 products, leaving row 2 checks products[3], while
            // leaving row 3 always reports.
            editTextQuantity.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    val nextPosition = position + 1
                    if ((nextPosition <= adapter.products.size - 1)
                        && (adapter.products[nextPosition].error_type_id == 5)){
                        editTextQuantity.clearFocus()
                        editTextQuantity.hideKeyboard()
                        return@setOnFocusChangeListener
                    }

                    adapter.mView.onItemTyped(position, editTextQuantity)
                }
            }

            // Enter reports only on the last row, where products.size equals position + 1;
            // returning false leaves the key event unconsumed.
            editTextQuantity.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (adapter.products.size == position + 1)
                        adapter.mView.onItemTyped(position, editTextQuantity)
                }
                false
            }

            // On Next, a report is made here only for the last row or for a row whose next row has
            // error_type_id 5; other rows report through the focus listener. Returning false
            // leaves the action unconsumed.
            editTextQuantity.setOnEditorActionListener { _, actionId, _ ->
                adapter.qtdPrdOnTypesJob?.cancel()
                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT -> {
                        if (adapter.products.size == position + 1) {
                            adapter.mView.onItemTyped(position, editTextQuantity)
                        } else {
                            if (adapter.products[position + 1].error_type_id == 5) {
                                adapter.mView.onItemTyped(position, editTextQuantity)
                            }
                        }
                    }
                }
                false
            }

            // Every bind hides the attempts-limit text and shows the quantity container.
            txtAttemptsLimit.gone()
            llQtd.visible()
        }

        /**
         * Joins the box or unity string with its suffix; a null box is treated like true, so only
         * box == false gives the unity strings.
         */
        private fun getUnityFromProduct(product: Product, context: Context): String {
            var boxStringResource = ""
            var sufixStringResource = ""

            if (product.box ?: true) {
                boxStringResource = context.resources.getString(R.string.box)
                sufixStringResource = context.resources.getString(R.string.sufix_box)
            } else {
                boxStringResource = context.resources.getString(R.string.unity)
                sufixStringResource = context.resources.getString(R.string.sufix_unity)
            }

            return "$boxStringResource$sufixStringResource"
        }
    }

}
