/*
 * RecyclerView adapter that lists an order's products read-only for validation. Each row shows the
 * label, the quantity with a box or unit word, a checkbox activated from check_ok and a unit
 * marker. The row layout is the one named for order analysis lists. getUnityFromProduct picks the
 * unit wording and is reached from the inner view holder, which keeps the parent to get a Context.
 */
package br.com.galtedor.ui.checker.checkerSupervisorValidate.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.models.Product
import br.com.galtedor.utils.setUnityStyle

class ProductsValidationAdapter(private val productList: List<Product>) :
    RecyclerView.Adapter<ProductsValidationAdapter.ProductsValidationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductsValidationViewHolder {
        return ProductsValidationViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ProductsValidationViewHolder, position: Int) {
        holder.bindView(productList[position])
    }

    override fun getItemCount(): Int {
        return productList.size
    }


    inner class ProductsValidationViewHolder internal constructor(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_order_analysis_list_row,
                parent,
                false
            )
        ) {

        private val quantity: TextView = itemView.findViewById(R.id.analysis_quantity)
        private val name: TextView = itemView.findViewById(R.id.analysis_name)
        private val quantityLabel: TextView = itemView.findViewById(R.id.quantity_label)
        /**
         * Display only: the checkbox mirrors check_ok and cannot be toggled by the user.
         */
        private val statusCheckbox: View = itemView.findViewById<View>(R.id.analysis_status_checkbox).apply {
            isClickable = false
        }
        private val unityIdentifier = itemView.findViewById<FrameLayout>(R.id.stall_unity_identifier)

        fun bindView(product: Product) {

            name.text = product.label
            quantity.text = "${product.quantity}"
            quantityLabel.text = getUnityFromProduct(product, parent.context)
            // Receives true only when box is explicitly false; null and true are both styled as
            // boxes.
            quantityLabel.setUnityStyle(
                product.box == false
            )
            val checkedStatus: Boolean = product.check_ok ?: false
            statusCheckbox.isActivated = checkedStatus
            // The marker appears only for products whose box is exactly false, matching the unit
            // wording.
            unityIdentifier.visibility = if (product.box ?: true) View.GONE else View.VISIBLE
        }
    }

    private fun getUnityFromProduct(product: Product, context: Context): String {
        val label: String
        val sufix: String
        // A null box counts as boxed, consistent with the styling in bindView.
        val isBoxed = product.box != false
        if (isBoxed) {
            label = context.resources.getString(R.string.box)
            sufix = context.resources.getString(R.string.sufix_box)

        } else {
            label = context.resources.getString(R.string.unity)
            sufix = context.resources.getString(R.string.sufix_unity)
        }
        // Pluralises only above one: quantity 3 boxed gives box plus sufix_box, while quantity 1
        // or 0 gives the bare label.
        return if (product.quantity!! > 1) {
            label + sufix
        } else {
            label
        }
    }
}
