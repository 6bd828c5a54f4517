/*
 * Shows quarantined products in a RecyclerView list where each row can be accepted or rejected,
 * and filters the list by product label. Each bind sets the name, quantity, unit label, accept and
 * reject states and error sections from a Product. Taps are not applied to the row. They go to the
 * contract view with the row position and the requested state, and the view answers through
 * setReject with a new list. The filter reads the list captured on the first getFilter call and
 * replaces the adapter's list when it publishes results.
 */
package br.com.galtedor.ui.checker.checkerQuarantine.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.models.Product
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantineContract
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.setUnityStyle

/**
 * mIsValidCorrection is fixed for the adapter's life. When true, an accepted row cannot also show
 * as rejected, and the reject box is not clickable.
 */
class CheckerQuarantineAdapter(private var mProductList: List<Product>, private val mIsValidCorrection: Boolean, private val mView: CheckerQuarantineContract.View) : RecyclerView.Adapter<CheckerQuarantineAdapter.ValidateProductViewHolder>(), Filterable {

    private var productsFilter: ProductsFilter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValidateProductViewHolder {
        return ValidateProductViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ValidateProductViewHolder, position: Int) {
        holder.bindView(mProductList[position], position)
    }

    override fun getItemCount(): Int {
        return mProductList.size
    }

    fun getProductList(): List<Product>  {
        return mProductList
    }
    /**
     * Replaces the whole list but refreshes only the given row, so other rows show their old data
     * until they are rebound.
     */
    fun setReject(productList: List<Product>, position: Int) {
        mProductList = productList
        notifyItemChanged(position)
    }

    inner class ValidateProductViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_check_assembler_quarantine, parent, false)
        ) {

        private val name: TextView = itemView.findViewById(R.id.list_products_check_name)
        private val quantity: TextView = itemView.findViewById(R.id.list_products_check_quantity)
        private val quantityLabel: TextView =
            itemView.findViewById(R.id.list_products_check_quantity_label)
        private val reject: CheckBox = itemView.findViewById(R.id.list_products_check_checkbox_reject)
        private val accept: CheckBox = itemView.findViewById(R.id.list_products_check_checkbox_accept)

        private val allRejects: LinearLayout = itemView.findViewById(R.id.ll_list_products_check_rejects)

        private val leftOver: LinearLayout = itemView.findViewById(R.id.ll_leftover)
        private val leftOverType: TextView = itemView.findViewById(R.id.tv_leftover_type)
        private val leftOverQuantity: TextView = itemView.findViewById(R.id.tv_leftover_quantity)

        private val inversion: LinearLayout = itemView.findViewById(R.id.ll_inversion)
        private val inversionType: TextView = itemView.findViewById(R.id.tv_inversion_type)
        private val inversionQuantity: TextView = itemView.findViewById(R.id.tv_inversion_quantity)

        private val damaged: LinearLayout = itemView.findViewById(R.id.ll_damage)
        private val damagedType: TextView = itemView.findViewById(R.id.tv_damage_type)
        private val damagedQuantity: TextView = itemView.findViewById(R.id.tv_damage_quantity)

        private val productNotListedText: TextView = itemView.findViewById(R.id.textViewAssemblerQuarantineNotFoundTitle)

        /**
         * Accept and reject use the activated state rather than the checked state, so their look
         * comes only from the Product fields read here.
         */
        fun bindView(product: Product, position: Int) {
            // Hidden on every bind, so a recycled row never shows this title.
            productNotListedText.gone()
            name.text = product.product
            quantity.text = product.quantity.toString()
            quantityLabel.text = getUnityFromProduct(product, parent.context)
            quantityLabel.setUnityStyle(product.box == false)

            // Only the label is lowercased, so a match needs the unit resource string to appear in
            // the label in lowercase.
            if (quantityLabel.text.toString().toLowerCase().contains(parent.resources.getString(R.string.unity))) {
                quantityLabel.setBackgroundColor(parent.resources.getColor(R.color.gray))
                quantityLabel.setTextColor(parent.resources.getColor(R.color.white))
            } else {
                quantityLabel.setBackgroundColor(parent.resources.getColor(R.color.white))
                quantityLabel.setTextColor(parent.resources.getColor(R.color.gray_dark))
            }

            // Accept is activated when check is true or isCheckLocal is true. A null check counts
            // as false.
            accept.isActivated = product.check ?: false
            // Below Lollipop the button tint must be set through CompoundButtonCompat.
            // colorPrimary must be a string that Color.parseColor accepts, or the bind throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(accept,
                    ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary)));
            } else {
                accept.buttonTintList = ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
            }
            if (product.isCheckLocal != null && product.isCheckLocal!!) {
                accept.isActivated = true
            }
            // Branches are checked in order. With no errors the row is never rejected. When check
            // is false, or when check is not false and isCheckLocal is false, the row is rejected,
            // unless correction mode is on and accept is active. A null or true isCheckLocal
            // leaves it unrejected. For example, with errors present, check null and isCheckLocal
            // false, the row is rejected.
            if (product.errors.isNullOrEmpty()) {
                reject.isActivated = false
            } else if (product.check != null && !product.check!!) {
                reject.isActivated = true
                if (mIsValidCorrection && accept.isActivated)
                    reject.isActivated = false
            } else if (product.isCheckLocal == null) {
                reject.isActivated = false
            } else if (product.isCheckLocal!!) {
                reject.isActivated = false
            } else {
                reject.isActivated = true
                if (mIsValidCorrection && accept.isActivated)
                    reject.isActivated = false
            }
            // Each listener captures the position from bind time and sends the opposite of the
            // current activated state as the new value. The row only changes once the view calls
            // back into setReject.
            accept.setOnClickListener {
                mView.onItemCheckedAccept(position, !it.isActivated)
            }
            reject.setOnClickListener {
                mView.onItemCheckedReject(position, !it.isActivated)
            }

            // All three error sections are hidden before the loop, so a recycled row keeps no
            // section from an earlier product. Each error's text must be non-null.
            if (!product.errors.isNullOrEmpty()) {
                allRejects.visibility = View.VISIBLE
                leftOver.visibility = View.GONE
                inversion.visibility = View.GONE
                damaged.visibility = View.GONE
                for (products in product.errors!!) {
                    // Error text is uppercased before the contains checks, so the resource strings
                    // must be uppercase to match. If several errors hit the same section, the last
                    // one's text and quantity are shown.
                    if (
                        products.error!!.toUpperCase().contains(parent.resources.getString(R.string.error_type_exceding)) ||
                        products.error!!.toUpperCase().contains(parent.resources.getString(R.string.error_type_missing))
                    ) {
                        leftOver.visibility = View.VISIBLE
                        leftOverType.text = "${products.error}: "
                        leftOverQuantity.text = products.quantity.toString()
                    }
                    // The literal is a second spelling that also counts as an inversion.
                    if (
                        products.error!!.toUpperCase().contains(parent.resources.getString(R.string.error_type_inversion)) ||
                        products.error!!.toUpperCase().contains("INVERSAO")
                    ) {
                        inversion.visibility = View.VISIBLE
                        inversionType.text = "${products.error}: "
                        inversionQuantity.text = products.quantity.toString()
                    }
                    if (products.error!!.toUpperCase().contains(parent.resources.getString(R.string.error_type_damaged))) {
                        damaged.visibility = View.VISIBLE
                        damagedType.text = "${products.error}: "
                        damagedQuantity.text = products.quantity.toString()
                    }
                }
            } else {
                allRejects.visibility = View.GONE
            }

            // There is no branch that makes reject clickable again. None is needed, since the flag
            // never changes for this adapter.
            if (mIsValidCorrection)
                reject.isClickable = false
        }

    }


    /**
     * Example: box = false and quantity = 3 gives the unit string plus its plural suffix. Box null
     * or true with quantity 1 gives the box string alone. Quantity must be non-null.
     */
    private fun getUnityFromProduct(product: Product, context: Context): String {
        // A product without a box flag is treated as sold by the box
        val label = if (product.box ?: true) {
            context.resources.getString(R.string.box)
        } else {
            context.resources.getString(R.string.unity)
        }
        val sufix = if (product.box ?: true) {
            context.resources.getString(R.string.sufix_box)
        } else {
            context.resources.getString(R.string.sufix_unity)
        }

        return if (product.quantity!! > 1) {
            "$label$sufix"
        } else {
            label
        }
    }

    /**
     * Created once and reused. Later list changes through setReject or filtering do not reach the
     * filter's source list.
     */
    override fun getFilter(): Filter {
        if (productsFilter == null) {
            productsFilter = ProductsFilter(this, getProductList())
        }
        return productsFilter!!
    }

    private class ProductsFilter(
        private val adapter: CheckerQuarantineAdapter,
        private val originalList: List<Product>
    ) : Filter() {

        /**
         * Reused across runs and cleared at the start of each one. This is why publishResults
         * copies it before handing it to the adapter.
         */
        private val filteredList: MutableList<Product> = mutableListOf()

        override fun performFiltering(constraint: CharSequence): FilterResults {
            filteredList.clear()
            val results = FilterResults()

            // An empty constraint restores every product from the source list. Any other
            // constraint needs each product to have a non-null label.
            if (constraint.isEmpty()) {
                filteredList.addAll(originalList)
            } else {
                for (product in originalList) {
                    // The match is a case-insensitive substring test, since both sides are
                    // uppercased. For example, "ab" matches a label "XABY".
                    if (checkToFilter(constraint.toString().toUpperCase(), product.label!!.toUpperCase())) {
                        filteredList.add(product)
                    }
                }
            }

            results.values = filteredList
            results.count = filteredList.size
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // toList makes a copy, so the next filtering run cannot change the adapter's list. The
            // whole list is then redrawn.
            adapter.mProductList = (results.values as ArrayList<Product>).toList()
            adapter.notifyDataSetChanged()
        }

        private fun checkToFilter(filter: String, compare: String): Boolean {
            return compare.contains(filter)
        }
    }

}
