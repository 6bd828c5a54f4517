/*
 * A RecyclerView adapter for a blind count conference that shows one row per product. Each row
 * holds an image, a name, a unit label and a quantity field, and in conference mode it also shows
 * success or error icons and a spinner of recorded errors. Rows are bound from productList by
 * bindView. Typed quantities are passed to the contract view through onItemTyped when the field
 * loses focus, on Enter in the last row, or on IME Next in particular cases. Calling update() sets
 * a flag so that later binds compare each typed value with the expected quantity.
 * isDisableEditText is also shared by every row and switches it to a locked layout.
 */
package br.com.galtedor.ui.checker.checkerProduct.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductContract
import br.com.galtedor.ui.common.adapters.SpinnerAdapter
import br.com.galtedor.utils.setUnityStyle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * isConference decides whether bindView draws the check icons and the error spinner; when it is
 * false, both icons stay hidden.
 */
class CheckerProductBlindConferenceAdapter(
    private val productList: MutableList<Product>,
    private val notListedProductTotalNumber: Int,
    private val isConference: Boolean,
    private val mView: CheckerProductContract.View
) : RecyclerView.Adapter<CheckerProductBlindConferenceAdapter.CheckerBlindConferenceViewHolder>() {

    /**
     * Only update() assigns this, always to true, so once it is called every later bind runs the
     * quantity comparison.
     */
    private var update = false
    /**
     * Read only during bindView, so a change shows only on rows bound afterwards. When true, the
     * field is disabled, the attempts-limit text appears and the quantity box is hidden.
     */
    var isDisableEditText = false

    /**
     * A single job shared by the editTextListener of every holder. Typing in any row cancels a
     * hide still pending from another row.
     */
    private var qtdPrdOnTypesJob: Job? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckerBlindConferenceViewHolder {
        return CheckerBlindConferenceViewHolder(parent)
    }

    override fun onBindViewHolder(mockHolder: CheckerBlindConferenceViewHolder, position: Int) {
        mockHolder.bindView(productList[position], position)
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    /**
     * Clears isNotToUpdateProduct on every product so that none is skipped by the comparison in
     * bindView, then rebinds all rows.
     */
    fun update() {
        update = true
        for (i in productList) {
            i.isNotToUpdateProduct = false
        }

        notifyDataSetChanged()
    }

    /**
     * Declared inner so that its listeners can read productList, update, isConference and mView.
     */
    inner class CheckerBlindConferenceViewHolder(private val parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_blind_conference,
        parent, false)) {

        private val image: ImageView = itemView.findViewById(R.id.image)
        val success: ImageView = itemView.findViewById(R.id.image_sucess)
        val imageError: ImageView = itemView.findViewById(R.id.image_error)
        private val name: TextView = itemView.findViewById(R.id.txt_product_name)
        private val txtAttemptsLimit: TextView = itemView.findViewById(R.id.txt_attempts_limit)

        private val llQtd: LinearLayout = itemView.findViewById(R.id.ll_qtd_boxes)
        private val txtLayerPicker: TextView = itemView.findViewById(R.id.txt_layer_picker)
        private val refuseSpinnerContainer: View = itemView.findViewById(R.id.spinner_container_order_in_list)
        private val refuseSpinner: Spinner = itemView.findViewById(R.id.spinner_order_in_list)
        private val boxUnity = itemView.findViewById<TextView>(R.id.tv_box_unit)
        private val notFoundTitle = itemView.findViewById<TextView>(R.id.textViewBlindConferenceNotFoundTitle)
        private val notFoundQtd = itemView.findViewById<TextView>(R.id.textViewNotFountQtd)

        /**
         * Fetched and configured once per holder and reused across rebinds of different products.
         */
        val editTextQuantity: EditText = itemView.findViewById<EditText>(R.id.edt_qtd_products).apply {
            // Blocks the copy/paste menu on the quantity field
            customSelectionActionModeCallback = object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

                override fun onDestroyActionMode(mode: ActionMode?) {
                }
            }
            // Attached once when the holder is built and never removed, unlike editTextListener,
            // which bindView detaches and reattaches.
            addTextChangedListener(EditTextQuantityWatcher(this@CheckerBlindConferenceViewHolder))
        }

        // Hides the keyboard 3 seconds after the user stops typing
        private val editTextListener = object : TextWatcher {

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Debounce: cancelling the previous job means only the last edit's timer fires.
                // Edits at 0 s and 2 s hide the keyboard at about 5 s.
                qtdPrdOnTypesJob?.cancel()

                qtdPrdOnTypesJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(3000L)
                    editTextQuantity.hideKeyboard()
                    editTextQuantity.clearFocus()
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        fun bindView(product: Product, position: Int) {
             // Holders are recycled, so the tag is overwritten on each bind with the product now
             // shown.
             editTextQuantity.tag = product

             // Rows with error_type_id 5 show the expected quantity as plain text in place of the
             // input field.
             if (product.error_type_id == 5) {
                 notFoundTitle.visible()
                 notFoundTitle.setTextColor(parent.resources.getColor(R.color.primary_dark))
                 notFoundQtd.text = product.quantity.toString()
                 notFoundQtd.visible()
                 editTextQuantity.gone()
             } else {
                 notFoundTitle.gone()
                 notFoundQtd.gone()
                 editTextQuantity.visible()
             }

            name.text = product.product
            val image = product.image

            Glide
                .with(itemView.context)
                .load(image)
                .apply(RequestOptions()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .dontAnimate()
                )
                .into(this.image)

            // A non-null checked_quantity overwrites quantityTyped, so the stored checked value
            // wins over anything typed earlier.
            product.checked_quantity?.let { product.quantityTyped = it.toInt() }
            if (product.quantityTyped != null) {
                // Detaching editTextListener around setText keeps text set by the program from
                // starting its hide-keyboard timer.
                editTextQuantity.removeTextChangedListener(editTextListener)
                val qtyString = product.quantityTyped.toString()
                editTextQuantity.setText(qtyString)
                editTextQuantity.setSelection(qtyString.length)
                editTextQuantity.addTextChangedListener(editTextListener)
            } else {
                editTextQuantity.removeTextChangedListener(editTextListener)
                editTextQuantity.setText("")
                editTextQuantity.setSelection(0)
                editTextQuantity.addTextChangedListener(editTextListener)
            }

            boxUnity.text = getUnityFromProduct(product, itemView.context)

            // The style flag is true only when box is explicitly false. A null box counts as a box
            // both here and in getUnityFromProduct.
            boxUnity.setUnityStyle(product.box == false)

            val layerPicker = product.layer_picker ?: false
            if (layerPicker) {
                txtLayerPicker.visible()
            } else {
                txtLayerPicker.gone()
            }

            // CHECKER CONFERENCE
            refuseSpinnerContainer.visibility = View.GONE
            // Icons appear only in conference mode and only after check has a value; any other
            // case hides both.
            if (product.check != null && isConference) {
                // A failed check with an errors list shows the error icon. A non-empty list fills
                // the spinner with "error | Qt: quantity" entries and selects the last, so two
                // errors select index 1.
                if (product.errors != null && !product.check!!) {
                    success.gone()
                    imageError.visible()
                    if(!product.errors?.isEmpty()!!) {
                        val arrayErrorsQtd: ArrayList<String> = ArrayList()
                        for (errors in product.errors!!) {
                             arrayErrorsQtd.add("${errors.error!!} | Qt: ${errors.quantity}")
                        }

                        refuseSpinnerContainer.visibility = View.VISIBLE
                        refuseSpinnerContainer.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
                        val spinnerAdapter = SpinnerAdapter(
                        parent.context,
                        android.R.layout.simple_spinner_dropdown_item,
                        arrayErrorsQtd
                        )

                        spinnerAdapter.setDropDownViewResource(R.layout.galtedor_spinner_item)
                        refuseSpinner.adapter = spinnerAdapter
                        refuseSpinner.setSelection(product.errors!!.size - 1)
                    }

                } else {
                    // Reached when check is true or errors is null; rows of error type 5 still
                    // show the error icon.
                    if (product.error_type_id != 5) {
                        success.visible()
                        success.setColorFilter(parent.resources.getColor(R.color.colorPrimary))
                        imageError.gone()
                    } else {
                        success.gone()
                        imageError.visible()
                    }

                }
            } else {
                success.gone()
                imageError.gone()
            }

            setIsRecyclable(true)

            // Removing before adding leaves exactly one copy of editTextListener attached after
            // each bind.
            editTextQuantity.removeTextChangedListener(editTextListener)
            editTextQuantity.addTextChangedListener(editTextListener)

            // Replaced on every bind, so the listener captures this bind's position. For position
            // 2 in a list of 5, nextPosition is 3.
            editTextQuantity.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    val nextPosition = position + 1

                    // The bound check keeps the last row from indexing past the end; the value is
                    // not reported when the next row is error type 5.
                    if (nextPosition <= (productList.size - 1) && productList[nextPosition].error_type_id == 5) {
                        editTextQuantity.clearFocus()
                        editTextQuantity.hideKeyboard()
                        return@setOnFocusChangeListener
                    }

                    mView.onItemTyped(position, editTextQuantity)
                }
            }

            editTextQuantity.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        // Only the last row reports on Enter. Returning false lets the key event
                        // continue to its default handling.
                        KeyEvent.KEYCODE_ENTER -> if (productList.size == position + 1) mView.onItemTyped(position, editTextQuantity)
                    }
                }
                false
            }

            // Cancels the shared hide job so a pending hide does not fire after the editor action.
            editTextQuantity.setOnEditorActionListener { _, actionId, _ ->
                qtdPrdOnTypesJob?.cancel()

                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT -> {
                        // On Next, the value is reported here for the last row, or when the next
                        // row is error type 5. Other rows return false so the default focus move
                        // happens, and the focus listener then handles losing focus.
                        if (productList.size == position + 1) {
                            mView.onItemTyped(position, editTextQuantity)
                        } else {
                            val nextPosition = position + 1
                            if (productList[nextPosition].error_type_id == 5) {
                                mView.onItemTyped(position, editTextQuantity)
                                return@setOnEditorActionListener false
                            }
                        }
                    }
                }
                false
            }

            // Runs only after update() and only for products whose flag is exactly false; null
            // does not qualify.
            if (update && product.isNotToUpdateProduct == false) {
                if (editTextQuantity.text.isNotEmpty()) {
                    val productQuantity = editTextQuantity.text.toString().toInt()
                    val quantity = product.quantity
                    // Typed "12" against quantity 12 sets check to true and shows success. A
                    // mismatch or an empty field shows the error icon and leaves check unchanged.
                    if (quantity != null && productQuantity == quantity) {
                        product.check = true
                        success.visible()
                        success.setColorFilter(parent.resources.getColor(R.color.colorPrimary))
                        imageError.gone()
                    } else {
                        success.gone()
                        imageError.visible()
                    }
                } else {
                    success.gone()
                    imageError.visible()
                }
            }

            // The else branch does not set isEnabled back to true.
            if (isDisableEditText) {
                editTextQuantity.isEnabled = false
                txtAttemptsLimit.visible()
                llQtd.gone()
            } else {
                txtAttemptsLimit.gone()
                llQtd.visible()
            }
        }

        /**
         * Builds the unit label by joining a label string and its suffix string.
         */
        private fun getUnityFromProduct(product: Product, context: Context): String {
            val quantity: String
            val unity: String

            // A null box takes this branch, the same as true.
            if (product.box != false) {
                quantity = context.resources.getString(R.string.box)
                unity = context.resources.getString(R.string.sufix_box)
            } else {
                quantity = context.resources.getString(R.string.unity)
                unity = context.resources.getString(R.string.sufix_unity)
            }

            return quantity + unity
        }

        /**
         * A second debounce that runs per holder and hides the keyboard 3 seconds after the last
         * edit. It runs alongside editTextListener, and its text changes are not suppressed during
         * binding.
         */
        private inner class EditTextQuantityWatcher(private val holder: CheckerBlindConferenceViewHolder) : TextWatcher {

            /**
             * Shadows the adapter's qtdPrdOnTypesJob, so this watcher's timer is independent of
             * the shared one.
             */
            private var qtdPrdOnTypesJob: Job? = null

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Cancelling here restarts this holder's 3-second window on every text change.
                qtdPrdOnTypesJob?.cancel()

                qtdPrdOnTypesJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(3000L)
                    holder.editTextQuantity.hideKeyboard()
                    holder.editTextQuantity.clearFocus()
                }

            }

        }

    }
}
