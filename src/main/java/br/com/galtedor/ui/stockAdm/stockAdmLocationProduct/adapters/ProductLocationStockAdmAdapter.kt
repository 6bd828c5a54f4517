/*
 * RecyclerView adapter that lists products with code, name, image, assembly sequence and address,
 * and lets each row edit its sequence and address in place. A bound row is read-only, because its
 * fields use TYPE_NULL input. Edit calls enableEdit to open the fields and show Save and Cancel.
 * Save calls saveUpdatedProduct, which sends changed values to presenter.updateLocationProduct or
 * else restores the row through cancelEdit. Placeholder strings stand for sequence 0 and for an
 * empty address, both when shown and when read back. update appends another page and drops
 * repeated ids.
 */
package br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.adapters

import android.content.Context
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.models.Product
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductContract
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ProductLocationStockAdmAdapter(
    private var productList: List<Product>,
    private val presenter: StockAdmLocationProductContract.Presenter,
    private val view: StockAdmLocationProductContract.View
) :
    RecyclerView.Adapter<ProductLocationStockAdmAdapter.ProductLocationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductLocationViewHolder =
        ProductLocationViewHolder(parent)

    override fun onBindViewHolder(holder: ProductLocationViewHolder, position: Int) {
        holder.bindView(productList[position])
    }

    override fun getItemCount(): Int = productList.size

    private fun saveUpdatedProduct(holder: ProductLocationViewHolder, product: Product, view: View) {
        val locationValue = holder.locationProduct.text.toString()
        // Reading back the no-address placeholder yields "", so saving an untouched empty address
        // does not look like a change.
        val addressValue = holder.addressProduct.text.toString().takeUnless { it == holder.parent.resources.getString(R.string.no_address_prefix) } ?: ""
        holder.btnSave.visibility = View.GONE
        holder.btnCancel.visibility = View.GONE
        holder.btnEdit.visibility = View.VISIBLE

        holder.locationProduct.background = null
        holder.addressProduct.background = null

        // Compares the field text with the model. If enableEdit replaced the sequence placeholder,
        // a product with sequence 0 counts as changed: a field showing "6" differs from "0".
        var updateProduct = locationValue != product.assembly_sequence.toString() ||
                addressValue != product.address

        view.hideKeyboard()
        if (updateProduct) {
            // An empty field is saved as 0. toInt throws NumberFormatException on text that is not
            // an integer, such as a value beyond Int range.
            if (locationValue.isEmpty()) {
                product.assembly_sequence = 0
            } else {
                product.assembly_sequence = locationValue.toInt()
            }

            product.address = addressValue

            // The bound Product is changed in place before the request, so the listed item keeps
            // the new values whatever the server answers.
            presenter.updateLocationProduct(product)
        } else {
            // Nothing changed, so the row is only taken back to read-only, with placeholders
            // restored from the current text.
            cancelEdit(holder, locationValue, addressValue, view)
        }
    }

    /**
     * Existing items come first and new ones follow; for each id only the first occurrence is
     * kept. Example: existing ids [1, 2] plus new [2, 3] give [1, 2, 3], where 2 is the old
     * object. Since the set holds one null, only the first product with a null id survives.
     */
    fun update(list: List<Product>) {
        val auxList = productList.toMutableList()
        auxList.addAll(list)

        val seen = HashSet<Long?>()
        val finList = ArrayList<Product>()

        // Remove duplicates by id
        for (item in auxList) {
            if (seen.add(item.id)) {
                finList.add(item)
            }
        }

        this.productList = finList

        notifyDataSetChanged()
    }

    private fun enableEdit(holder: ProductLocationViewHolder) {
        holder.btnEdit.visibility = View.GONE
        holder.btnSave.visibility = View.VISIBLE
        holder.btnCancel.visibility = View.VISIBLE

        holder.locationProduct.paintFlags =
            holder.locationProduct.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.locationProduct.requestFocus()
        // Replacing TYPE_NULL with a number type is what lets the sequence field be typed in.
        holder.locationProduct.inputType = InputType.TYPE_CLASS_NUMBER

        val imm =
            holder.parent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(holder.locationProduct, InputMethodManager.SHOW_IMPLICIT)

        holder.addressProduct.paintFlags =
            holder.addressProduct.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.addressProduct.setSelectAllOnFocus(true)
        holder.addressProduct.inputType = InputType.TYPE_CLASS_TEXT

        // if not location defined => set next in sequence
        if (holder.locationProduct.text.toString() == holder.parent.resources.getString(R.string.no_sequence_prefix)) {
            val defaultLocation =  view.returnLastLocation() + 1
            holder.locationProduct.setText(defaultLocation.toString())
        }
    }

    /**
     * Resets the buttons, the text and the focus of a row. From Cancel, the values are those
     * captured at bind time, so typed edits are thrown away.
     */
    private fun cancelEdit(
        holder: ProductLocationViewHolder,
        locationValue: String,
        addressValue: String?,
        view: View
    ) {
        holder.btnCancel.visibility = View.GONE
        holder.btnSave.visibility = View.GONE
        holder.btnEdit.visibility = View.VISIBLE

        // Setting paintFlags to 0 removes the edit underline along with any other paint flag.
        holder.locationProduct.paintFlags = 0
        // A sequence of "0" is shown as the placeholder, matching bindView.
        if (locationValue == "0") {
            holder.locationProduct.setText(holder.parent.resources.getString(R.string.no_sequence_prefix))
        } else {
            holder.locationProduct.setText(locationValue)
        }

        holder.locationProduct.clearFocus()

        val address = addressValue ?: ""
        if (address == "") {
            holder.addressProduct.setText(holder.parent.resources.getString(R.string.no_address_prefix))
        } else {
            holder.addressProduct.setText(address)
        }

        holder.addressProduct.paintFlags = 0
        holder.addressProduct.clearFocus()

        view.hideKeyboard()

    }

    /**
     * Inner so its listeners can call the adapter's edit methods; parent is kept to reach
     * resources and context.
     */
    inner class ProductLocationViewHolder(val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_product_location_stock_adm, parent, false)
        ) {

        val locationProduct: EditText = itemView.findViewById(R.id.location_product)
        val addressProduct: EditText = itemView.findViewById(R.id.address_product)
        private val productCode: TextView = itemView.findViewById(R.id.product_code)
        private val productName: TextView = itemView.findViewById(R.id.product_name)
        val btnEdit: Button = itemView.findViewById(R.id.btn_edit_product)
        val btnSave: Button = itemView.findViewById(R.id.btn_save_product)
        val btnCancel: Button = itemView.findViewById(R.id.btn_cancel_product)
        private val image: ImageView = itemView.findViewById(R.id.image_product)

        /**
         * A recycled holder is reset field by field. locationValue and addressValue are captured
         * here for Cancel to restore.
         */
        fun bindView(product: Product) {
            val locationValue = product.assembly_sequence.toString()
            val addressValue = product.address

            if (product.assembly_sequence == 0) {
                locationProduct.setText(parent.resources.getString(R.string.no_sequence_prefix))
            } else {
                locationProduct.setText(product.assembly_sequence.toString())
            }
            locationProduct.background = null
            locationProduct.inputType = InputType.TYPE_NULL

            if (product.address == null || product.address == "") {
                addressProduct.setText(parent.resources.getString(R.string.no_address_prefix))
            } else {
                addressProduct.setText(product.address)
            }
            // AllCaps turns typed address text into upper case.
            addressProduct.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
            addressProduct.background = null
            addressProduct.inputType = InputType.TYPE_NULL
            productCode.setText(product.integration_id.toString())
            productName.setText(product.name)

            val url: String? = product.image
            val options = RequestOptions()
                .placeholder(R.drawable.placeholder) // image while loading
                .error(R.drawable.placeholder) // image if has fail
                .dontAnimate()
            Glide.with(itemView.context)
                .load(url)
                .apply(options)
                .into(image)

            // Any editor action on the address field acts as Save. The lambda returns
            // callOnClick's result, which is true when Save's listener runs, so the action is
            // consumed.
            addressProduct.setOnEditorActionListener { _, _, _ ->
                btnSave.callOnClick()

            }

            btnEdit.setOnClickListener {
                enableEdit(this)

            }

            btnCancel.setOnClickListener { view ->
                cancelEdit(this, locationValue, addressValue, view)

            }

            btnSave.setOnClickListener { view ->
                saveUpdatedProduct(this, product, view)
            }
        }
    }
}
